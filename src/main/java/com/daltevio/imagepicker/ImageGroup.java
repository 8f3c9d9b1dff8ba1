/*
 * Groups ImageBean entries under a folder name, and is Serializable so it can be passed as an
 * Intent extra.
 */
package com.daltevio.imagepicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: its name and its images. The picker also returns the selection in one of
 * these (extra "imageSelected").
 */
public class ImageGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	// 文件夹名
	private String folderName;
	// 文件夹内的图片
	private List<ImageBean> imageSets = new ArrayList<ImageBean>();

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * Returns the live list, which is never null; callers add images straight into it.
	 */
	public List<ImageBean> getImageSets() {
		return imageSets;
	}

}
