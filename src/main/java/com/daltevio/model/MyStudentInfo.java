/*
 * Holds one paged list of MyStudentInfoItem entries for a class id. Alongside the list it keeps a
 * person count, the current and total page, a requested flag, a status and a search text. The full
 * constructor sets every field and sets searchText to DEFAULT_SEARCH_STR. The one-argument
 * constructor sets only personSum and status STATUS_GOON, leaving the list and searchText null.
 */
package com.daltevio.model;

import java.util.List;

public class MyStudentInfo {
	
	private int classNumId ;
	private int personSum ;
	/**
	 * Both page counters start at 1, so an instance from the empty or one-argument constructor
	 * reports page 1 of 1.
	 */
	private int curPage = 1;
	private int totalPage = 1;
	private List<MyStudentInfoItem> studentInfos ;	
	private boolean requested ;
	private int status ;
	
	/**
	 * The status field is meant to hold one of these two values, but setStatus accepts any int.
	 */
	public static final int STATUS_GOON = 0 ;
	public static final int STATUS_DONE = 1 ;
	
	
	public static final String DEFAULT_SEARCH_STR = "jk_null_%";
	private String searchText ;
	
	
	public MyStudentInfo(){}
	public MyStudentInfo(int personSum){
		this.personSum = personSum ;
		this.status = STATUS_GOON ;
	}
	public MyStudentInfo(int personSum, List<MyStudentInfoItem> studentInfos, int curPage, int totalPage ,boolean requested , int classNumId , int status){
		
		this.personSum = personSum ;
		this.studentInfos = studentInfos ;
		this.curPage =curPage ;
		this.totalPage = totalPage ;
		this.requested = requested ;
		this.classNumId = classNumId ;
		this.status = status;
		this.searchText = DEFAULT_SEARCH_STR; 
	}

	public int getPersonSum() {
		return personSum;
	}

	public void setPersonSum(int personSum) {
		this.personSum = personSum;
	}

	public List<MyStudentInfoItem> getStudentInfos() {
		return studentInfos;
	}

	public void setStudentInfos(List<MyStudentInfoItem> studentInfos) {
		this.studentInfos = studentInfos;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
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
	public int getClassNumId() {
		return classNumId;
	}
	public void setClassNumId(int classNumId) {
		this.classNumId = classNumId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
	
}
