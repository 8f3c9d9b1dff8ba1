/*
 * A single local picture that can be picked; it is Serializable so it can travel inside an
 * ImageGroup Intent extra.
 */
package com.daltevio.imagepicker;

import java.io.Serializable;

/**
 * One local picture: its file path and whether it is selected.
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 图片的本地路径
	public String path;
	// 是否选中
	public boolean isChecked;

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
