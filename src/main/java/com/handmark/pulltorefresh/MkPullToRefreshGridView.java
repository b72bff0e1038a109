package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Grid variant of the pull-to-refresh view that lets callers check whether its header or footer
 * loading layout is currently visible on screen.
 */
public class MkPullToRefreshGridView extends PullToRefreshGridView {

	public MkPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MkPullToRefreshGridView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public MkPullToRefreshGridView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public MkPullToRefreshGridView(Context context) {
		super(context);
	}

	/**
	 * is the top layout is showing，is showing return true，else false
	 */
	public boolean isHeaderShown() {
		// isShown() is true only when this layout and every ancestor are VISIBLE and attached to a
		// window.
		return getHeaderLayout().isShown();
	}

	/**
	 * is the bottom layout is showing，is showing return true，else false
	 */
	public boolean isFooterShown() {
		return getFooterLayout().isShown();
	}
}
