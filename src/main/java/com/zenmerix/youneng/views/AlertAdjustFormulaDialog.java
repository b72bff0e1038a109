/*
 * Prompt that lets the user either open the fine-tuning step or go ahead. The set button posts
 * alert_adjust_formula and the go button posts tip_close_box on the default EventBus, and each
 * click then closes the dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.FormulaModel;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AlertAdjustFormulaDialog extends Dialog implements android.view.View.OnClickListener {
    Button mBt1, mBt2;
    FormulaAt mActivity;
    String mNum;
    private List<FormulaModel.Sj> mData;

    public AlertAdjustFormulaDialog(FormulaAt activity, int theme, String mNum, List<FormulaModel.Sj> mData) {
        super(activity, theme);
        mActivity = activity;
        this.mNum = mNum;
        this.mData = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主意：findviewById一定要在setContentView执行之后
        setContentView(R.layout.dialog_layout_8);
        // Both buttons come from dialog_layout_8; a missing id leaves a null that makes
        // setOnClickListener throw.
        mBt1 = (Button) findViewById(R.id.dialog_8_button_set);
        mBt2 = (Button) findViewById(R.id.dialog_8_button_go);
        mBt1.setOnClickListener(this);
        mBt2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        EventModel eventModel = new EventModel();
        switch (id) {
            case R.id.dialog_8_button_set: // 关闭提醒框，进入微调页面
                eventModel.setAction("alert_adjust_formula");
                EventBus.getDefault().post(eventModel);
                break;
            case R.id.dialog_8_button_go: // 开始配色
                eventModel.setAction("tip_close_box");
                EventBus.getDefault().post(eventModel);
                break;
            default:
                break;
        }
        // Dismissal comes after the switch, so even an unmatched view id closes the dialog.
        dismiss();
    }
}
