/*
 * Scales sizes designed for a 1080×1920 reference screen to the real screen, whose pixel height,
 * width and scaled density the constructor receives. Each method multiplies its input by one
 * axis's real-to-reference ratio in float arithmetic. The int forms then truncate the result. The
 * text variants scale by height, and one of them also divides by the density to convert the pixel
 * result to scaled-pixel units. The layout helpers either overwrite the width and height of a
 * view's existing LayoutParams, or build new RelativeLayout or LinearLayout params chosen by a
 * type string and then scale each margin not given as -1.
 */
package com.daltevio.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * 自适应 辅助类
 * 1、文本自适应、平分
 * 2、标准像素高宽、根据输入高宽进行自适应
 *
 */
public class Adjustment implements Serializable {
	// 当前手机的物理像素
	private int screenHeight;
	private int screenWidth;
	// 密度
	private float scaledDensity;
	// 标准像素宽
	private final int STANDARD_WIDTH = 1080;
	// 标准像素高
	private final int STANDARD_HEIGHT = 1920;

	/**
	 * Height comes before width in the argument list; swapping them would scale each axis by the
	 * other axis's ratio.
	 */
	public Adjustment(int sh, int sw, float scaledDensity) {
		this.screenHeight = sh;
		this.screenWidth = sw;
		this.scaledDensity = scaledDensity;
	}

	/**
	 * 根据标准像素高宽的密度 计算当前文本大小
	 */
	public int calculateCurrentTextSize(int srcSize) {
		// Worked example: srcSize 48 on a 2340-pixel-high screen with scaledDensity 3.0 gives
		// 48*2340/1920 = 58.5 px, then 58.5/3.0 = 19.5, truncated to 19. The multiply happens in
		// float, so large inputs cannot overflow int before the division.
		return (int) ((float) srcSize * screenHeight / (float) STANDARD_HEIGHT / scaledDensity);
	}

	/**
	 * 根据标准像素高宽的密度 计算当前文本大小
	 */
	public int calculateCurrentTextSizePx(int srcSize) {
		// Same height-ratio scaling without the density division, so the result stays in pixels;
		// 48 on a 2340-pixel-high screen gives 58.
		return (int) ((float) srcSize * screenHeight / (float) STANDARD_HEIGHT);
	}

	/**
	 * 根据标准像素高 计算当前大小
	 */
	public int calculateCurrentNormalSizeViaHeight(int srcSize) {
		// Same arithmetic as calculateCurrentTextSizePx; the layout builders use it for top and
		// bottom margins.
		return (int) ((float) srcSize * screenHeight / (float) STANDARD_HEIGHT);
	}

	/**
	 * 根据标准像素宽 计算当前大小
	 */
	public int calculateCurrentNormalSizeViaWidth(int srcSize) {
		// Width ratio: 540 on a 720-pixel-wide screen gives 540*720/1080 = 360. The layout
		// builders use it for left and right margins.
		return (int) ((float) srcSize * screenWidth / (float) STANDARD_WIDTH);
	}

	/**
	 * 根据标准像素宽 计算当前大小
	 */
	public float calculateCurrentNormalSizeViaWidthF(float srcSize) {
		// The float form keeps the fraction: 100 on a 720-pixel-wide screen gives 66.666…, where
		// the int version would give 66.
		return srcSize * screenWidth / (float) STANDARD_WIDTH;
	}

	/**
	 * 根据输入高宽进行自适应
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaWH(View view, int srcWidth, int srcHeight) {
		// The view's own params object is modified in place and returned; setLayoutParams is not
		// called here, so the caller decides when a relayout is requested.
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// 高根据当前像素比例来平均分配
		lp.height = (int) ((float) srcHeight * screenHeight / (float) STANDARD_HEIGHT);
		// 宽根据输入的参数比例
		lp.width = (int) ((float) srcWidth * screenWidth / (float) STANDARD_WIDTH);
		return lp;
	}

	/**
	 * 根据输入宽自适应 高默认wrap_content
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaWAndWrapContentH(View view, int srcwidth) {
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Height is set to WRAP_CONTENT, so only the width follows the reference ratio.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 宽根据输入的参数比例
		lp.width = (int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH);
		return lp;
	}

	/**
	 * 宽直接使用输入值 高根据当前像素比例来平均分配
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaInputW(View view, int srcwidth, int srcheight) {
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// 高根据当前像素比例来平均分配
		lp.height = (int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT);
		// The width is taken as raw pixels, unscaled, while the height still uses the height
		// ratio.
		lp.width = srcwidth;
		return lp;
	}

	/**
	 * 高 宽 都根据当前宽度像素比例来平均分配
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaW(View view, int srcwidth, int srcheight) {
		// Both axes use the width ratio, which keeps the designed aspect ratio on screens shaped
		// unlike 1080×1920; for example, 200×200 on a 720-wide screen becomes 133×133.
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// 高根据当前宽度像素比例来平均分配
		lp.height = (int) ((float) srcheight * screenWidth / (float) STANDARD_WIDTH);
		// 宽度也根据当前
		lp.width = (int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH);
		return lp;
	}

	/**
	 * 高宽都根据当前高度像素比例来平均分配
	 */
	public ViewGroup.LayoutParams getLayoutParamsViaH(View view, int srcwidth, int srcheight) {
		// Both axes use the height ratio instead, which also keeps the designed aspect ratio.
		android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
		// 高根据当前像素比例来平均分配
		lp.height = (int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT);
		// 宽度也根据当前
		lp.width = (int) ((float) srcwidth * screenHeight / (float) STANDARD_HEIGHT);
		return lp;
	}

	/**
	 * 给相对布局提供自适应
	 */
	public RelativeLayout.LayoutParams getLayoutParamsForRlLayout(String type, int srcwidth, int srcheight, int l,
			int t, int r, int b) {
		// type must be non-null and match one of the branches exactly, because equals is
		// case-sensitive. Otherwise lp stays null, and the margin steps below dereference it
		// whenever any margin is not -1.
		RelativeLayout.LayoutParams lp = null;
		// 既自适应 宽 和 高 根据当前像素比例来平均分配
		if (type.equals("input")) {
			lp = new RelativeLayout.LayoutParams((int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH),
					(int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT));
		} else if (type.equals("match_parent")) {
			// Here "match_parent" means full width with wrapped height; "match_parent_all" fills
			// both axes.
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else if (type.equals("wrap_content")) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else if (type.equals("match_parent_h")) {// 宽自适应 高填满父布局
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		} else if (type.equals("just_input")) {
			// "just_input" passes the values through unscaled, so raw pixels or the MATCH_PARENT
			// and WRAP_CONTENT constants can be given directly.
			lp = new RelativeLayout.LayoutParams(srcwidth, srcheight);
		} else if (type.equals("match_parent_all")) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		} else if (type.equals("wrap_content_h")) {
			lp = new RelativeLayout.LayoutParams((int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else if (type.equals("input_via_h")) {
			// "input_via_h" scales both axes by the height ratio, the same way getLayoutParamsViaH
			// does.
			lp = new RelativeLayout.LayoutParams((int) ((float) srcwidth * screenHeight / (float) STANDARD_HEIGHT),
					(int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT));
		}
		// -1 leaves a margin at its default, and any other value, including 0, is scaled. Left and
		// right margins use the width ratio; top and bottom use the height ratio.
		if (l != -1)
			lp.leftMargin = calculateCurrentNormalSizeViaWidth(l);
		if (t != -1)
			lp.topMargin = calculateCurrentNormalSizeViaHeight(t);
		if (r != -1)
			lp.rightMargin = calculateCurrentNormalSizeViaWidth(r);
		if (b != -1)
			lp.bottomMargin = calculateCurrentNormalSizeViaHeight(b);
		return lp;
	}

	/**
	 * 给线性布局提供自适应
	 */
	public LinearLayout.LayoutParams getLayoutParamsForLLayout(String type, int srcwidth, int srcheight, int l, int t,
			int r, int b) {
		// Same rule on unknown types as the RelativeLayout builder, but the names differ here, for
		// example "match_parent_w" and "input_viaheight".
		LinearLayout.LayoutParams lp = null;
		// 既自适应 宽 和 高 根据当前像素比例来平均分配
		if (type.equals("input")) {
			lp = new LinearLayout.LayoutParams((int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH),
					(int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT));
		} else if (type.equals("match_parent_w")) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (type.equals("wrap_content")) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (type.equals("just_input")) {
			lp = new LinearLayout.LayoutParams(srcwidth, srcheight);
		} else if (type.equals("input_viaheight")) {
			lp = new LinearLayout.LayoutParams((int) ((float) srcwidth * screenHeight / (float) STANDARD_HEIGHT),
					(int) ((float) srcheight * screenHeight / (float) STANDARD_HEIGHT));
		} else if (type.equals("wrap_content_h")) {
			lp = new LinearLayout.LayoutParams((int) ((float) srcwidth * screenWidth / (float) STANDARD_WIDTH),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Margins follow the same -1 rule and axis choice as in getLayoutParamsForRlLayout.
		if (l != -1)
			lp.leftMargin = calculateCurrentNormalSizeViaWidth(l);
		if (t != -1)
			lp.topMargin = calculateCurrentNormalSizeViaHeight(t);
		if (r != -1)
			lp.rightMargin = calculateCurrentNormalSizeViaWidth(r);
		if (b != -1)
			lp.bottomMargin = calculateCurrentNormalSizeViaHeight(b);
		return lp;
	}

}
