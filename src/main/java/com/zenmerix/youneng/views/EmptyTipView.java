/*
 * A centred text view preset with the empty-list tip string, for the calling code to place.
 */
package com.zenmerix.youneng.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zenmerix.youneng.R;

/**
 * 搜索列表为空时的提示文字。
 */
public class EmptyTipView extends TextView {

    public EmptyTipView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.empty_tip);
    }
}
