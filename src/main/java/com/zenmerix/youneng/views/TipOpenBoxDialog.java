/*
 * Shows a two-line notice with part of each line drawn in red, plus one button whose click
 * handling comes from the caller. The constructors store the context and the optional listener.
 * onCreate inflates the layout, attaches that listener to the OK button and builds both lines from
 * string resources.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.R;

public class TipOpenBoxDialog extends Dialog {

    Context mContext;
    TextView mTv1;
    TextView mTv2;
    Button mButton2;

    public FormulaAt mFormulaAt;

    private android.view.View.OnClickListener listener;
    public TipOpenBoxDialog(Context context) {
        super(context);
        mContext = context;
    }

    public TipOpenBoxDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }


    /**
     * Only this constructor supplies a listener; with the others the field stays null, and the OK
     * button gets no click handler.
     */
    public TipOpenBoxDialog(Context context,View.OnClickListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }


    public TipOpenBoxDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_6);
        mButton2 = (Button)findViewById(R.id.dialog_6_button_ok);
        mTv1 = (TextView)findViewById(R.id.tv_dialog6_1);
        mTv2 = (TextView)findViewById(R.id.tv_dialog6_2);

        mButton2.setOnClickListener(listener);

		SpannableString msp = new SpannableString(mContext.getResources().getString(R.string.dialog6_text));
		// Red covers characters 11 to 15, since the end index is exclusive, so the resource string
		// needs at least 16 characters or setSpan throws.
		msp.setSpan(new ForegroundColorSpan(Color.RED), 11, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString msp1 = new SpannableString(mContext.getResources().getString(R.string.dialog6_text2));
		// Red covers characters 10 to 17 of the second string, which therefore needs at least 18
		// characters.
		msp1.setSpan(new ForegroundColorSpan(Color.RED), 10, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTv1.setText(msp);
		mTv2.setText(msp1);



    }


}
