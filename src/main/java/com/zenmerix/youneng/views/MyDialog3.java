package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zenmerix.youneng.R;

/**
 * 提示“请先选择料桶”，确定按钮关闭对话框。
 */
public class MyDialog3 extends Dialog implements View.OnClickListener {

    public MyDialog3(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_3);
        findViewById(R.id.dialog_3_button_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
