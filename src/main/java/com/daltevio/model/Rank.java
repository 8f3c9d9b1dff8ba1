/*
 * Holds a list of RankItem entries and a requested flag. The no-argument constructor leaves the
 * list null and the flag false until the setters are called.
 */
package com.daltevio.model;

import java.util.List;

public class Rank{
	
	private boolean requested;
	private List<RankItem> items;
	
	public Rank(){}
	
	public Rank(boolean requested , List<RankItem> items ){
		this.requested = requested ;
		this.items = items ;
	}
	public List<RankItem> getItems() {
		return items;
	}
	public void setItems(List<RankItem> items) {
		this.items = items;
	}
	public boolean isRequested() {
		return requested;
	}
	public void setRequested(boolean requested) {
		this.requested = requested;
	}
}
