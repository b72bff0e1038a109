/*
 * Warning dialog with two ways out. onCreate fills a string resource with highlightText and
 * trailingText and tints the highlighted part. The go button posts start_match on the default
 * EventBus only when mFormulaAt has been set, then closes. The check button switches to
 * ColorStateFm: in place through mLeftMenuFm when the dialog's context is MainActivity, and
 * otherwise by starting MainActivity with an extra.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;

import de.greenrobot.event.EventBus;

public class AlertNotEnoughDialog extends Dialog implements
        android.view.View.OnClickListener {
    Button mButton1, mButton2;
    TextView mTv;
    /**
     * highlightText and trailingText must be set before show(), since onCreate formats them into
     * the text and calls highlightText.length().
     */
    public String highlightText, trailingText;
    Context mContext;
    public FormulaAt mFormulaAt;

    public AlertNotEnoughDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主意：findviewById一定要在setContentView执行之后
        setContentView(R.layout.dialog_layout_5);
        mButton1 = (Button) findViewById(R.id.dialog_5_button_go);
        mButton2 = (Button) findViewById(R.id.dialog_5_button_check);
        mTv = (TextView) findViewById(R.id.tv_dialog5_1);

        // dialog5_text is a format string whose first two arguments receive highlightText and
        // trailingText, in that order.
        String str = String.format(mContext.getResources().getString(R.string.dialog5_text), highlightText, trailingText);
        // The span set below ends at highlightText.length() + 6, exclusive, so a three-character
        // highlightText colours characters 6 to 8.
        SpannableString ss = new SpannableString(str);
        // The highlight assumes highlightText is inserted at character 6 of the formatted text;
        // changing the string resource's prefix moves it.
        ss.setSpan(new ForegroundColorSpan(Color.rgb(254, 161, 40)), 6, highlightText.length() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv.setText(ss);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_5_button_go:
                // Only the formula screen continues with its run; elsewhere a shortage is not continued.
                if (mFormulaAt != null) {
                    EventModel eventModel = new EventModel();
                    eventModel.setAction("start_match");
                    EventBus.getDefault().post(eventModel);
                }
                this.dismiss();
                break;
            case R.id.dialog_5_button_check:
                // getClass() equality matches MainActivity itself and not a subclass; in that case
                // the menu fragment switches screens without starting a new activity.
                if (mContext.getClass() == MainActivity.class) {
                    ((MainActivity) mContext).mLeftMenuFm.clickColorTube();
                } else {
                    // From any other context, MainActivity is started with targetFmName set to
                    // ColorStateFm.
                    Intent mIntent = new Intent(mContext, MainActivity.class);
                    mIntent.putExtra("targetFmName", "ColorStateFm");
                    mContext.startActivity(mIntent);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
