/*
 * Holds a rating summary with one page of comments: overall points as a float, a comment count,
 * float values for five, four and three stars, the paging position, the comment items and a
 * requested flag. The six-argument constructor sets everything except the star values, which stay
 * 0 until their setters run. The no-argument constructor leaves items null.
 */
package com.daltevio.model;

import java.util.List;

public class MyPoints {

	private float points;
	private int commentSum;
	private float fiveStar;
	private float fourStar;
	private float threeStar;
	private int curPage;
	private int totalPage;
	private List<MyPointsItem> items;
	/**
	 * Only set from outside; nothing in this class flips it when items or pages change.
	 */
	private boolean requested;

	public MyPoints() {
	}

	public MyPoints(float points, int commentSum, List<MyPointsItem> items, int curPage, int totalPage,
			boolean requested) {
		this.points = points;
		this.commentSum = commentSum;
		this.items = items;
		this.curPage = curPage;
		this.totalPage = totalPage;
		this.requested = requested;
	}

	public float getPoints() {
		return points;
	}
	public void setPoints(float points) {
		this.points = points;
	}
	public int getCommentSum() {
		return commentSum;
	}
	public void setCommentSum(int commentSum) {
		this.commentSum = commentSum;
	}
	public float getFiveStar() {
		return fiveStar;
	}
	public void setFiveStar(float fiveStar) {
		this.fiveStar = fiveStar;
	}
	public float getFourStar() {
		return fourStar;
	}
	public void setFourStar(float fourStar) {
		this.fourStar = fourStar;
	}
	public float getThreeStar() {
		return threeStar;
	}
	public void setThreeStar(float threeStar) {
		this.threeStar = threeStar;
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
	public List<MyPointsItem> getItems() {
		return items;
	}
	public void setItems(List<MyPointsItem> items) {
		this.items = items;
	}
	public boolean isRequested() {
		return requested;
	}
	public void setRequested(boolean requested) {
		this.requested = requested;
	}

}
