/*
 * Holds one page of financial results: the account, receipt, surplus and student totals, the
 * paging position, a per-subject table of int arrays and the row items. Everything arrives through
 * the constructor. The totals and paging fields also have setters, while data and items can only
 * be read. Both lists are stored by reference as given.
 */
package com.daltevio.model;

import java.util.List;

public class FinancialManagement {

	private int totalAccount;
	private int totalReceipt;
	private int totalSurplus;
	private int totalStudent;
	private int curPage;
	private int totalPage;
	/**
	 * Nothing checks array lengths, so any reader that indexes up to 3 relies on every array
	 * having the four entries in the order given by the constructor comment.
	 */
	private List<int[]> data;
	private List<FinancialManagementItem> items;

	/**
	 * data holds one int[]{count, receivable, collected, residue} per subject.
	 */
	public FinancialManagement(int totalAccount, int totalReceipt, int totalSurplus, int totalStudent,
			int curPage, int totalPage, List<int[]> data, List<FinancialManagementItem> items) {
		this.totalAccount = totalAccount;
		this.totalReceipt = totalReceipt;
		this.totalSurplus = totalSurplus;
		this.totalStudent = totalStudent;
		this.curPage = curPage;
		this.totalPage = totalPage;
		this.data = data;
		this.items = items;
	}

	public int getTotalAccount() {
		return totalAccount;
	}
	public void setTotalAccount(int totalAccount) {
		this.totalAccount = totalAccount;
	}
	public int getTotalReceipt() {
		return totalReceipt;
	}
	public void setTotalReceipt(int totalReceipt) {
		this.totalReceipt = totalReceipt;
	}
	public int getTotalSurplus() {
		return totalSurplus;
	}
	public void setTotalSurplus(int totalSurplus) {
		this.totalSurplus = totalSurplus;
	}
	public int getTotalStudent() {
		return totalStudent;
	}
	public void setTotalStudent(int totalStudent) {
		this.totalStudent = totalStudent;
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
	public List<int[]> getData() {
		return data;
	}
	public List<FinancialManagementItem> getItems() {
		return items;
	}

}
