/*
 * Plain dialog that shows one tip message. The constructor stores the owning FormulaAt activity
 * and the text, and onCreate inflates the layout and writes the text into its single text view.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.R;

public class TipMsgDialog extends Dialog {
    private TextView tipTextView;
    private String tip;
    FormulaAt mActivity;

    public TipMsgDialog(FormulaAt context, String tip) {
        super(context);
        this.mActivity = context;
        this.tip = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_msg_dialog);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipTextView.setText(tip);
    }
}
