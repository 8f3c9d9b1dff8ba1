/*
 * Holds one page of messages. The current and total page numbers can be updated, while the item
 * list is fixed at construction and stored as the given reference.
 */
package com.daltevio.model;

import java.util.List;

public class Message {

	private int curPage;
	private int totalPage;
	private List<MessageItem> items;

	public Message(int curPage, int totalPage, List<MessageItem> items) {
		this.curPage = curPage;
		this.totalPage = totalPage;
		this.items = items;
	}

	public int getCurPage() {
		return curPage;
	}
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public List<MessageItem> getItems() {
		return items;
	}

}
