/*
 * Shows a first-run guide: three images in a ViewPager with a row of dot indicators.
 * onPageSelected records currentItem and moves the focused dot. GuideViewTouch reads currentItem
 * so that only a long leftward fling on the last page moves on. dispatchTouchEvent sends every
 * touch to the gesture detector first. jump, reached by that fling or by startButton, saves the
 * version info passed in the launching intent, opens SplashActivity and finishes. Back exits the
 * whole app.
 */
package com.daltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.util.CommonUtil;
import com.daltevio.util.SharedPreferencesUtil;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends BaseActivity {

	/**
	 * The number of pages and dots follows this array's length.
	 */
	private int[] picIds = { R.drawable.wel_1, R.drawable.wel_2,
			R.drawable.wel_3 };

	private ViewPager viewPager;
	private ViewGroup viewPoints, viewPictures;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	private ImageView[] imageViews;

	private GestureDetector gestureDetector;
	/**
	 * Set to a third of the device width; on a 1080 px wide screen a fling must travel at least
	 * 360 px.
	 */
	private int flaggingWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GuideViewTouch());
		flaggingWidth = CommonUtil.getDeviceWidth(this) / 3;
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();

		for (int i = 0; i < picIds.length; i++) {
			// Each page view is inflated once and kept in pageViews; the adapter reuses these
			// instances instead of inflating per position.
			View view = inflater.inflate(R.layout.item_pager_image, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setImageResource(picIds[i]);

			pageViews.add(view);
		}

		// One dot per page.
		imageViews = new ImageView[pageViews.size()];
		viewPictures = (ViewGroup) inflater.inflate(R.layout.item_pager_layout,
				null);
		viewPager = (ViewPager) viewPictures.findViewById(R.id.guidePagers);
		viewPoints = (ViewGroup) viewPictures.findViewById(R.id.viewPoints);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(WelcomeActivity.this);
			// Dot size 28 and side padding 5 are base values, scaled by getAdjustment's
			// width-based calculation.
			int width = getAdjustment().calculateCurrentNormalSizeViaWidth(28);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
			int padding = getAdjustment().calculateCurrentNormalSizeViaWidth(5);
			imageView.setPadding(padding, 0, padding, 0);
			imageViews[i] = imageView;
			// The first dot starts focused because the pager opens on page 0.
			if (i == 0) {
				imageViews[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
			} else {
				imageViews[i]
						.setImageDrawable(getResources().getDrawable(
								R.drawable.page_indicator_unfocused));
			}

			viewPoints.addView(imageViews[i]);
		}

		setContentView(viewPictures);
		viewPager.setAdapter(new NavigationPageAdapter());
		viewPager.setOnPageChangeListener(new NavigationPageChangeListener());

	}

	/**
	 * Written by onPageSelected and read by onFling, which lets the guide advance only from the
	 * last page.
	 */
	private int currentItem = 0;

	class NavigationPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves serve as keys, because instantiateItem returns the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = pageViews.get(position);
			TextView tv_next = (TextView) view.findViewById(R.id.tv_next);
			// With 3 pages, only position 2 shows tv_next.
			if (position == pageViews.size() - 1) {
				tv_next.setVisibility(View.VISIBLE);
			} else {
				tv_next.setVisibility(View.GONE);
			}
			((ViewPager) container).addView(view);
			// The stored instance is added here and removed in destroyItem, so it has no parent
			// when the pager needs it again.
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

	}

	class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// Each dot is first set to focused, then set back to unfocused unless it is the
			// selected one, so only the dot at position ends up focused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				if (position != i) {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_unfocused));
				}
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector handles a fling, which has already started jump, the event becomes
		// ACTION_CANCEL so the pager drops the gesture. Both branches still pass the event on.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			return super.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Has the public one-View signature Android requires for a click handler named in a layout.
	 */
	public void startButton(View v) {
		jump();
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings on any page but the last are ignored.
			if (currentItem != pageViews.size() - 1)
				return false;
			// The move must be mainly horizontal and at least flaggingWidth long. With width 1080,
			// going from x 900 to x 500 gives 400 >= 360 and jumps. The same distance to the right
			// returns false.
			if ((Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
					- e2.getY()))
					&& (e1.getX() - e2.getX() <= -flaggingWidth || e1.getX()
							- e2.getX() >= flaggingWidth)) {
				// 在最后一页向左滑动时进入下一步
				if (e1.getX() - e2.getX() >= flaggingWidth) {
					jump();
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After appExit the key is reported as not handled.
			CommonUtil.appExit();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void jump() {
		// The version string from the launching intent is saved before leaving. finish then
		// removes the guide, so Back from the splash does not return here.
		SharedPreferencesUtil.setAppVersionInfo(this,getIntent().getStringExtra("appVersionInfo"));
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

}
