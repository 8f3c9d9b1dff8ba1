/*
 * Holds three plain int fields, price, percent and result, with getters and setters, no checks,
 * and 0 as the default for each.
 */
package com.daltevio.model;

public class RecommendItemChild {

	private int price;
	private int percent;
	private int result;

	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}

}
