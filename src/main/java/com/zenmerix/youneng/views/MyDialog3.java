/*
 * Only fixes the message text passed to MyDialog12; everything else comes from that class.
 */
package com.zenmerix.youneng.views;

import android.content.Context;

/**
 * 提示“请先选择料桶”，确定按钮关闭对话框。
 */
public class MyDialog3 extends MyDialog12 {

    public MyDialog3(Context context, int theme) {
        super(context, theme, "请先选择料桶");
    }
}
