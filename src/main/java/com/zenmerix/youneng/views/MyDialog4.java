/*
 * Dialog showing two price strings, with an OK button that closes it.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.R;

public class MyDialog4 extends Dialog implements View.OnClickListener {

    Button mOkbutton;
    Context mContext;
    TextView mTv1;
    TextView mTv2;

    String mPrice1;
    String mPrice2;

    /**
     * The prices are stored here and written into tv_price1 and tv_price2 in onCreate, after the
     * layout is set.
     */
    public MyDialog4(Context context, int theme, String price1, String price2) {
        super(context, theme);
        mContext = context;
        mPrice1 = price1;
        mPrice2 = price2;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_4);

        mOkbutton = (Button) findViewById(R.id.dialog_4_button_ok);
        mOkbutton.setOnClickListener(this);

        mTv1 = (TextView) findViewById(R.id.tv_price1);
        mTv2 = (TextView) findViewById(R.id.tv_price2);

        // A null price leaves its TextView empty.
        mTv1.setText(mPrice1);
        mTv2.setText(mPrice2);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Matches the OK id before dismissing; other ids are ignored, though OK is the only view
        // registered with this listener.
        switch (id) {
            case R.id.dialog_4_button_ok: {
                dismiss();
                break;
            }
            default:
                break;
        }


    }
}
