package com.daltevio.pullrefresh;

/**
 * Headers and footers of the pull-to-refresh view implement this; the view drives them through
 * State.
 */
public interface ILoadingLayout {

	/**
	 * Get content size of loading layout in pull direction.
	 */
	int getContentSize();
	
	State getState();
	
	void setState(State state);
    
	/**
	 * Called when the UI has been to be updated to be in the
	 * {@link State#PULL_TO_REFRESH} state.
	 */
	void onPull(float scaleOfLayout);

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * Enumeration for the current state of the PullToRefresh view.
	 */
	public static enum State {

		/**
		 * Initial state when not being used.
		 */
		NONE,

		/**
		 * When the UI is in a state which means that control is reverting back
		 * to it's default state (from the header).
		 */
		RESET,

		/**
		 * When the UI is in a state which means that the user is currently
		 * pulling the View to refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state which means that the user has pulled enough
		 * that if they now released, it would trigger a refresh.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is in a state which means that the code is currently
		 * loading new content.
		 */
		REFRESHING,

		/**
		 * This state is deprecated and carries no description. Any switch over State must still
		 * handle it while it exists.
		 */
		@Deprecated
		LOADING,
		
		/**
		 * When there is no more data to load.
		 */
		NO_MORE_DATA;
	}
}
