/*
 * Header view that inflates its layout, keeps handles to the arrow, spinner, hint and time row,
 * and updates them from two inputs. PullToRefreshBase calls onPull with the pull distance as a
 * share of getContentSize to turn the arrow. It calls setState, through LoadingLayout, to switch
 * between arrow, spinner and hint texts. setLastUpdatedLabel works independently of the state.
 */
package com.daltevio.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

/**
 * Header of the pull-to-refresh list: an arrow that turns as it is pulled, a hint and the time of
 * the last update.
 */
public class HeaderLoadingLayout extends LoadingLayout {

	private View mContent;
	private View mArrow;
	private View mProgress;
	private TextView mHint;
	private TextView mTime;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mContent = findViewById(R.id.pull_to_refresh_header_content);
		mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
		mProgress = findViewById(R.id.pull_to_refresh_header_progress);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
	}

	@Override
	public int getContentSize() {
		return mContent.getHeight();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		// An empty label hides the time row.
		mTime.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		// The label is formatted into the last-update string even when it is empty; the row is
		// hidden in that case, so the bare string is never seen.
		mTime.setText(getContext().getString(R.string.pull_to_refresh_last_update_time, label));
	}

	@Override
	public void onPull(float scaleOfLayout) {
		// The arrow points up once a release would refresh.
		mArrow.setRotation(Math.min(scaleOfLayout, 1f) * 180);
	}

	@Override
	protected void onStateChanged(State state) {
		switch (state) {
		case NONE:
		case RESET:
		case PULL_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
		// The arrow is hidden and the spinner shown while loading; the rotation is not touched in
		// these states.
		case LOADING:
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mHint.setText(R.string.pull_to_refresh_hint_loading);
			break;
		case NO_MORE_DATA:
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_no_more_data);
			break;
		}
		// Runs after the switch, so a reset also clears any rotation left from the last pull and
		// the next pull starts again from 0 degrees.
		if (state == State.RESET || state == State.NONE) {
			mArrow.setRotation(0);
		}
	}
}
