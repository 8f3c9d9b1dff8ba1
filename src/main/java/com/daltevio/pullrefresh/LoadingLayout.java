/*
 * Holds the current State, starting at NONE, and calls onStateChanged only when setState gets a
 * different value, so repeated calls with the same state never redraw.
 */
package com.daltevio.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the header and footer of PullToRefreshBase: keeps the State and tells the subclass when
 * it changes.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private State mCurState = State.NONE;

	public LoadingLayout(Context context) {
		super(context);
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mCurState = state;
			onStateChanged(state);
		}
	}

	/**
	 * Does nothing by default; HeaderLoadingLayout overrides it to turn its arrow, while the
	 * footer keeps this no-op.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
	}

	/**
	 * Shows the given state; called only when the state really changes.
	 */
	protected abstract void onStateChanged(State state);
}
