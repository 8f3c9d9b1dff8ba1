/*
 * Lays out a header above, the wrapped view in the middle and a footer below, then moves all three
 * with scrollTo: a negative scrollY brings the header into view and a positive one the footer.
 * onInterceptTouchEvent and onTouchEvent share mLastMotionY, mIsBeingDragged and mDraggingHeader.
 * startDragIfReady decides once per gesture whether to drag and which side, pullLayout moves the
 * view and updates the state while the finger moves, and releaseLayout settles it on release. A
 * refresh ends only when the owner calls onPullDownRefreshComplete or onPullUpRefreshComplete,
 * which reset the state and scroll back. Every settle animation runs through the single
 * mScrollAnimator, which a new drag or animation cancels first.
 */
package com.daltevio.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.daltevio.pullrefresh.ILoadingLayout.State;

/**
 * Wraps a scrollable view with a header above it and a footer below it. Pulling down at the top
 * (pull-refresh) or up at the bottom (pull-load) drags the header or footer into sight; released
 * past its content size it refreshes and tells the listener, else it goes back.
 */
public abstract class PullToRefreshBase<T extends View> extends ViewGroup {

	/**
	 * The matching complete method must be called once the work is done, or the header or footer
	 * stays in REFRESHING and no new refresh can start on that side.
	 */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel per pixel the header or footer moves. */
	private static final float OFFSET_RADIO = 2.0f;
	/**
	 * Duration in milliseconds of every settle animation, whether to the refreshing position or
	 * back to 0.
	 */
	private static final int SCROLL_DURATION = 200;

	private HeaderLoadingLayout mHeaderLayout;
	private FooterLoadingLayout mFooterLayout;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	/**
	 * Pull-refresh is on and pull-load is off until the setters change them.
	 */
	private boolean mPullLoadEnabled = false;
	private boolean mIsBeingDragged = false;
	/** Side of the current drag: true for the header. */
	private boolean mDraggingHeader = false;
	/**
	 * Y of the last touch handled; during a drag each move uses the gap from it and then updates
	 * it.
	 */
	private float mLastMotionY;
	/**
	 * Platform touch slop in pixels; a move must exceed it before a drag starts, so taps and small
	 * jitters still reach the child.
	 */
	private int mTouchSlop;
	/**
	 * Null until the first smoothScrollTo call; kept so a later animation or a new drag can cancel
	 * the one in flight.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		mFooterLayout = new FooterLoadingLayout(context);
		// This runs during the superclass constructor, before subclass field initializers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Creates the view that is wrapped.
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the wrapped view is scrolled to its top, so a pull down moves the header.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * Whether the wrapped view is scrolled to its bottom, so a pull up moves the footer.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Checked only when a drag starts, so turning it off during a drag or a refresh does not stop
	 * the current one.
	 */
	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * Forwards only to the header; the footer has no time row.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * Does nothing unless the header is REFRESHING, so a late or repeated call cannot disturb a
	 * new pull; it scrolls back only if the header still shows, that is, scrollY below 0.
	 */
	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			if (getScrollY() < 0) {
				smoothScrollTo(0);
			}
		}
	}

	/**
	 * Footer counterpart: acts only while the footer is REFRESHING and scrolls back only when
	 * scrollY is above 0, that is, while the footer still shows.
	 */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			if (getScrollY() > 0) {
				smoothScrollTo(0);
			}
		}
	}

	/**
	 * Calls the listener for a refresh that started at the top (down) or at the bottom.
	 */
	protected void notifyRefresh(boolean down) {
		// Without a listener the refresh still starts, and the view then stays in REFRESHING until
		// a complete method is called.
		if (mRefreshListener != null) {
			if (down) {
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Whether the header or the footer is refreshing.
	 */
	protected boolean isRefreshing() {
		// releaseLayout uses this to refuse a second refresh while either side is already
		// refreshing.
		return mHeaderLayout.getState() == State.REFRESHING || mFooterLayout.getState() == State.REFRESHING;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass lets the wrapped view choose its size within the parent's specs;
		// resolveSize then settles this view's size from that result.
		measureChild(mRefreshableView, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(mRefreshableView.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(mRefreshableView.getMeasuredHeight(), heightMeasureSpec);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The wrapped view is then forced to exactly this view's size, so it fills the visible
		// area between the hidden header and footer.
		mRefreshableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Header and footer get unlimited height so they measure at their natural height, which
		// onLayout uses to hang them outside the visible area.
		mHeaderLayout.measure(exactWidth, anyHeight);
		mFooterLayout.measure(exactWidth, anyHeight);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// The header sits just above the top edge and the footer just below the bottom edge;
		// scrolling this view brings them in.
		mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
		mRefreshableView.layout(0, 0, width, height);
		mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only watches touches until startDragIfReady sets mIsBeingDragged; before that the child
		// gets every event and scrolls normally.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts undecided, and the DOWN point is the anchor the slop check
			// measures from.
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfReady(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes over the gesture: the child gets a cancel and later events,
		// starting with the next MOVE, go to onTouchEvent with the drag already decided.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list area).
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			// Claiming the DOWN when any pull is enabled keeps the following MOVE events coming to
			// this view.
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfReady(ev.getY());
				return mIsBeingDragged;
			}
			// The finger movement is halved, so a 100 px move changes scrollY by 50 and the header
			// or footer follows at half speed.
			float deltaY = (ev.getY() - mLastMotionY) / OFFSET_RADIO;
			mLastMotionY = ev.getY();
			if (mDraggingHeader) {
				// Clamped to 0 or below, so dragging the header back up stops at the top edge
				// instead of moving toward the footer; for example, scrollY -20 and a 30 px move
				// down give -35.
				pullLayout(mHeaderLayout, Math.min(0, Math.round(getScrollY() - deltaY)));
			} else {
				// The footer side is clamped to 0 or above in the same way, so dragging it back
				// stops at the bottom edge.
				pullLayout(mFooterLayout, Math.max(0, Math.round(getScrollY() - deltaY)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture that became a drag is settled here; a tap that never passed the slop
			// falls through and returns false.
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mDraggingHeader) {
					releaseLayout(mHeaderLayout, true);
				} else {
					releaseLayout(mFooterLayout, false);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void startDragIfReady(float y) {
		float deltaY = y - mLastMotionY;
		// Within the slop nothing is decided and mLastMotionY is kept, so movement keeps adding up
		// from the DOWN point until it passes the slop.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return;
		}
		// A header or footer still in sight (e.g. while refreshing) is dragged in either direction.
		if (mPullRefreshEnabled && (getScrollY() < 0 || (getScrollY() == 0 && deltaY > 0 && isReadyForPullDown()))) {
			mDraggingHeader = true;
		} else if (mPullLoadEnabled && (getScrollY() > 0 || (getScrollY() == 0 && deltaY < 0 && isReadyForPullUp()))) {
			mDraggingHeader = false;
		} else {
			return;
		}
		mIsBeingDragged = true;
		// Resetting the anchor to the point where the drag starts means the slop distance itself
		// never moves the header or footer.
		mLastMotionY = y;
		// Cancelling a running settle animation lets the finger take over from the current
		// position without the animation overwriting scrollY.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
	}

	private void pullLayout(LoadingLayout layout, int scrollY) {
		scrollTo(0, scrollY);
		// While refreshing, the layout only moves; its state and hint stay, so dragging a
		// refreshing header cannot start a second refresh.
		if (layout.getState() != State.REFRESHING) {
			int size = layout.getContentSize();
			int offset = Math.abs(scrollY);
			// For example, content size 120 and scrollY -60 give onPull(0.5); a size of 0, before
			// layout, sends 0 instead of dividing by zero.
			layout.onPull(size > 0 ? offset / (float) size : 0);
			// Only a pull strictly past the content size turns to RELEASE_TO_REFRESH: at exactly
			// 120 it stays PULL_TO_REFRESH and at 121 it changes. setState ignores repeats, so the
			// hint updates only when the threshold is crossed.
			layout.setState(offset > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	private void releaseLayout(LoadingLayout layout, boolean down) {
		// The refreshing rest position shows the whole content: minus the size for the header
		// above, plus the size for the footer below.
		int refreshingScrollY = down ? -layout.getContentSize() : layout.getContentSize();
		// A layout that was already refreshing and then got dragged just settles back to its
		// resting spot without calling the listener again.
		if (layout.getState() == State.REFRESHING) {
			smoothScrollTo(refreshingScrollY);
		} else if (layout.getState() == State.RELEASE_TO_REFRESH && !isRefreshing()) {
			// The state is set before notifyRefresh so that a listener which finishes at once and
			// calls the complete method finds REFRESHING and can reset it.
			layout.setState(State.REFRESHING);
			smoothScrollTo(refreshingScrollY);
			notifyRefresh(down);
		} else {
			// A pull short of the threshold, or one blocked by another refresh, resets the layout
			// and scrolls fully back to 0.
			layout.setState(State.RESET);
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int scrollY) {
		// Only one animation runs at a time; cancelling the old one first stops two animators from
		// fighting over scrollY.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		// Starts from the current scrollY, so a settle begun mid-drag or mid-animation continues
		// smoothly from where the view is.
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollY);
		mScrollAnimator.setDuration(SCROLL_DURATION);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields Integer values, hence the cast; each frame scrolls this whole view,
				// moving header, wrapped view and footer together.
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}
}
