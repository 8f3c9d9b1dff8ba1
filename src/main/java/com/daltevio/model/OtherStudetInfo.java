/*
 * Holds a paging pair: the current page and the total page count, both plain ints that default to
 * 0.
 */
package com.daltevio.model;

public class OtherStudetInfo {

	private int page;
	private int pagetotal;

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPagetotal() {
		return pagetotal;
	}
	public void setPagetotal(int pagetotal) {
		this.pagetotal = pagetotal;
	}

}
