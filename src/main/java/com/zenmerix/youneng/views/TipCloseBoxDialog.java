/*
 * Only supplies its fixed message to MyDialog12, which handles the rest.
 */
package com.zenmerix.youneng.views;

import android.content.Context;

/**
 * 配色完成后提示关闭料盒，确定按钮关闭对话框。
 */
public class TipCloseBoxDialog extends MyDialog12 {

    public TipCloseBoxDialog(Context context, int theme) {
        super(context, theme, "配色完成，请关闭料盒");
    }
}
