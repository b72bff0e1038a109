/*
 * Two-button confirm dialog whose cancel and OK buttons both go to one caller-supplied listener,
 * which receives the clicked Button and can tell them apart by id.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenmerix.youneng.R;

/**
 * dialog_button_cancel 关闭按钮id
 * dialog_button_ok  确认按钮id
 */
public class MyDialog extends Dialog {

    Button mCancelbutton;
    Button mOkbutton;

    Context mContext;
    private View.OnClickListener listener;

    /**
     * Leaves listener null, so neither button gets a click handler.
     */
    public MyDialog(Context context) {
        super(context);
        mContext = context;
    }


    public MyDialog(Context context, View.OnClickListener listener, int theme) {
        super(context, theme);
        mContext = context;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        mCancelbutton = (Button) findViewById(R.id.dialog_button_cancel);
        mOkbutton = (Button) findViewById(R.id.dialog_button_ok);

        // Listeners are attached in onCreate because the buttons exist only after setContentView.
        mCancelbutton.setOnClickListener(listener);
        mOkbutton.setOnClickListener(listener);

    }
}
