/*
 * One-button message dialog: it shows the tip text and closes when OK is pressed.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.R;

/**
 *  dialog_12_button_ok  确认按钮id
 *  tv_dialog_12  显示信息内容id
 */
public class MyDialog12 extends Dialog implements View.OnClickListener {

    Button mOk;
    TextView mTv;
    Context mContext;
    String mTip;

    /**
     * The tip is kept until onCreate, where the TextView exists to receive it.
     */
    public MyDialog12(Context context, int theme , String tip) {
        super(context, theme);
        mContext = context;
        mTip = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_12);

        mOk = (Button) findViewById(R.id.dialog_12_button_ok);
        mOk.setOnClickListener(this);

        mTv = (TextView) findViewById(R.id.tv_dialog_12);
        mTv.setText(mTip);

    }

    /**
     * Only the OK button is registered, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {

        dismiss();
    }



}
