package com.daltevio.widget.sortlist;

import java.io.Serializable;

/**
 * A list entry with its name and the index letter it is sorted under ("A"-"Z" or "#").
 */
public class SortModel implements Serializable {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
