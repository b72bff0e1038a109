package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenmerix.youneng.R;

/**
 * 提示“请关闭料盒”，确定按钮关闭对话框。
 */
public class TipCloseBoxDialog extends Dialog implements View.OnClickListener {

    public TipCloseBoxDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_close_box);
        findViewById(R.id.dialog_close_box_button_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
