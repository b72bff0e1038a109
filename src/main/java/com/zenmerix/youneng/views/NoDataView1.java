/*
 * Compound view for an empty-data state that inflates its layout into itself and keeps a reference
 * to the tip text view.
 */
package com.zenmerix.youneng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerix.youneng.R;

public class NoDataView1 extends LinearLayout{

	TextView mTvTip;

	public NoDataView1(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the layout attaches as its child and inflate returns this view,
		// so the lookup searches those children.
		View view = inflater.inflate(R.layout.nodata_layout_3, this);
		mTvTip = (TextView) view.findViewById(R.id.tv_tip);
	}
}
