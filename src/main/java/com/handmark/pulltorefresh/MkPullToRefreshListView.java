/*
 * A pull-to-refresh list view that adds two checks to PullToRefreshListView: whether its header or
 * its footer loading layout is currently displayed. All four constructors pass their arguments
 * straight to the parent.
 */
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MkPullToRefreshListView extends PullToRefreshListView {

	public MkPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MkPullToRefreshListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public MkPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public MkPullToRefreshListView(Context context) {
		super(context);
	}

	/**
	 * 顶部labye是否显示 显示返回true，否则返回false
	 */
	public boolean isHeaderShown() {
		// View.isShown is true only when this layout and every ancestor are VISIBLE, so a hidden
		// parent also gives false.
		return getHeaderLayout().isShown();
	}

	/**
	 * 尾部的labye是否显示 显示返回true，否则返回false
	 */
	public boolean isFooterShown() {
		return getFooterLayout().isShown();
	}
}
