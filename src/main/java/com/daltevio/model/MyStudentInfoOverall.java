/*
 * Holds seven int counts in one object: physical, subject one to four, onStudy and haveDone. The
 * only constructor needs all seven, so no instance exists without them, and each count can later
 * be replaced through its setter.
 */
package com.daltevio.model;

public class MyStudentInfoOverall {
	
	/**
	 * No count is range-checked, so negative values are stored as given.
	 */
	private int physical ;
	private int subject_one ;
	private int subject_two ;
	private int subject_three ;
	private int subject_four ;
	private int onStudy ;
	private int haveDone ;
	
	/**
	 * All seven parameters are ints, so their order matters: swapping subject_two and
	 * subject_three still compiles and stores each value in the other's field.
	 */
	public MyStudentInfoOverall(int physical , int subject_one , int subject_two  , int subject_three ,
			int subject_four , int onStudy , int haveDone){
		this.physical = physical ;
		this.subject_one = subject_one ;
		this.subject_two = subject_two ;
		this.subject_three = subject_three ;
		this.subject_four = subject_four ;
		this.onStudy = onStudy ;
		this.haveDone = haveDone ;
	}

	public int getHaveDone() {
		return haveDone;
	}

	public void setHaveDone(int haveDone) {
		this.haveDone = haveDone;
	}

	public int getOnStudy() {
		return onStudy;
	}

	public void setOnStudy(int onStudy) {
		this.onStudy = onStudy;
	}

	public int getSubject_four() {
		return subject_four;
	}

	public void setSubject_four(int subject_four) {
		this.subject_four = subject_four;
	}

	public int getSubject_one() {
		return subject_one;
	}

	public void setSubject_one(int subject_one) {
		this.subject_one = subject_one;
	}

	public int getSubject_three() {
		return subject_three;
	}

	public void setSubject_three(int subject_three) {
		this.subject_three = subject_three;
	}

	public int getSubject_two() {
		return subject_two;
	}

	public void setSubject_two(int subject_two) {
		this.subject_two = subject_two;
	}

	public int getPhysical() {
		return physical;
	}

	public void setPhysical(int physical) {
		this.physical = physical;
	}
	
	
}
