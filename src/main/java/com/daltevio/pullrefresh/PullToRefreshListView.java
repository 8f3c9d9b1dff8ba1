/*
 * Puts a ListView inside the pull-to-refresh base and gives the base its two edge tests.
 * createRefreshableView builds the list and its scroll listener. setScrollLoadEnabled adds or
 * removes the footer, which that listener and onPullUpRefreshComplete read through the shared
 * mLoadMoreFooterLayout field. A scroll load sets the footer to REFRESHING and calls
 * notifyRefresh(false). The footer goes back to RESET only through onPullUpRefreshComplete.
 */
package com.daltevio.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daltevio.pullrefresh.ILoadingLayout.State;

/**
 * Pull-to-refresh around a ListView. With scroll-load on, a footer row at the end of the list
 * starts loading by itself once the list comes to rest at its bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private ListView mListView;
	private FooterLoadingLayout mLoadMoreFooterLayout;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Kept in a field because setScrollLoadEnabled and both readiness tests use it, so they
		// work only after this method has run.
		mListView = new ListView(context);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The REFRESHING check makes this fire once per load: another idle stop at the
				// bottom starts nothing until onPullUpRefreshComplete resets the footer.
				if (mLoadMoreFooterLayout != null && scrollState == SCROLL_STATE_IDLE
						&& !isRefreshing() && mLoadMoreFooterLayout.getState() != State.REFRESHING
						&& isReadyForPullUp()) {
					mLoadMoreFooterLayout.setState(State.REFRESHING);
					notifyRefresh(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return mListView;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		if (scrollLoadEnabled && mLoadMoreFooterLayout == null) {
			mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
			// Added as not selectable. As a footer it counts in getCount(), so with scroll load
			// on, isReadyForPullUp waits for this row itself to show in full.
			mListView.addFooterView(mLoadMoreFooterLayout, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreFooterLayout != null) {
			mListView.removeFooterView(mLoadMoreFooterLayout);
			mLoadMoreFooterLayout = null;
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (mLoadMoreFooterLayout != null && mLoadMoreFooterLayout.getState() == State.REFRESHING) {
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		// Example: with paddingTop 8, a first row at position 0 whose top is 8 is ready; if its
		// top is 3 (scrolled 5 px) it is not.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		int count = mListView.getCount();
		if (count == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
		// Example: height 800 and paddingBottom 0; a last row ending at 812 is partly hidden, so
		// the list is not ready.
		return mListView.getLastVisiblePosition() == count - 1
				&& lastChild.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
	}
}
