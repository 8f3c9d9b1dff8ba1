/*
 * Holds one appointment time slot: its capacity, how many places are booked, its time span, a
 * status code, an open flag and the booked students. It is Serializable, and so is
 * AppointmentStudentInfo, so a whole slot with its students can go into an Intent or Bundle.
 */
package com.daltevio.model;

import java.io.Serializable;
import java.util.List;

public class AppointmentItem implements Serializable {

	private int itemId;
	private int maxNum;
	/**
	 * Nothing here keeps alreadyNum within maxNum; the caller supplies both.
	 */
	private int alreadyNum;
	private String time;
	private int status;// 0 已结束 1 进行中 2 暂停
	private boolean open;
	private List<AppointmentStudentInfo> studentInfos;
	private long clickTime;

	/**
	 * Leaves every field at its default: numbers 0, open false, and the strings and list null.
	 */
	public AppointmentItem() {
	}

	/**
	 * time is "HH:mm-HH:mm". itemId and clickTime stay 0.
	 */
	public AppointmentItem(int maxNum, int alreadyNum, String time, int status, boolean open,
			List<AppointmentStudentInfo> studentInfos) {
		this.maxNum = maxNum;
		this.alreadyNum = alreadyNum;
		this.time = time;
		this.status = status;
		this.open = open;
		this.studentInfos = studentInfos;
	}

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	public int getAlreadyNum() {
		return alreadyNum;
	}
	public void setAlreadyNum(int alreadyNum) {
		this.alreadyNum = alreadyNum;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public List<AppointmentStudentInfo> getStudentInfos() {
		return studentInfos;
	}
	public void setStudentInfos(List<AppointmentStudentInfo> studentInfos) {
		this.studentInfos = studentInfos;
	}
	public long getClickTime() {
		return clickTime;
	}
	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}

}
