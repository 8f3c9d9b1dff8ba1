/*
 * Footer view that inflates its layout into itself, then maps each State to a spinner visibility
 * and a hint text. LoadingLayout calls onStateChanged only on a real change. PullToRefreshBase
 * reads getContentSize to decide how far a pull must go and where the footer rests while
 * refreshing.
 */
package com.daltevio.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltevio.R;

/**
 * Footer of the pull-to-refresh list (pulled up, or put at the end of the list for scroll-load):
 * a hint and a spinner while loading.
 */
public class FooterLoadingLayout extends LoadingLayout {

	private View mContent;
	private View mProgress;
	private TextView mHint;

	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this);
		mContent = findViewById(R.id.pull_to_refresh_footer_content);
		mProgress = findViewById(R.id.pull_to_refresh_footer_progress);
		mHint = (TextView) findViewById(R.id.pull_to_refresh_footer_hint);
	}

	@Override
	public int getContentSize() {
		// Uses the inner content height rather than this view's own height, and returns 0 before
		// the first layout pass.
		return mContent.getHeight();
	}

	@Override
	protected void onStateChanged(State state) {
		// NONE, RESET and PULL_TO_REFRESH share the normal hint; REFRESHING and LOADING share the
		// loading hint with the spinner shown.
		switch (state) {
		case NONE:
		case RESET:
		case PULL_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_footer_hint_normal);
			break;
		case RELEASE_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
		case LOADING:
			mProgress.setVisibility(View.VISIBLE);
			mHint.setText(R.string.pull_to_refresh_hint_loading);
			break;
		case NO_MORE_DATA:
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.pull_to_refresh_no_more_data);
			break;
		}
	}
}
