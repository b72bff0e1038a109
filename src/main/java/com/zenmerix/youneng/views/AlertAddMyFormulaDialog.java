/*
 * Two-button prompt that tells listeners over the default EventBus whether to add the current
 * formula: add posts add_my_formula, cancel posts the generic tip_close_box action, and either
 * click closes the dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;

import de.greenrobot.event.EventBus;

public class AlertAddMyFormulaDialog extends Dialog implements android.view.View.OnClickListener {
    Button mButton, mButton2;
    private FormulaAt mActivity;

    public AlertAddMyFormulaDialog(FormulaAt activity, int theme) {
        super(activity, theme);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主意：findviewById一定要在setContentView执行之后
        setContentView(R.layout.dialog_layout_9);
        // dialog_layout_9 must contain both dialog_9 button ids, the same ids the custom-formula
        // dialog looks up in its own layout.
        mButton = (Button) findViewById(R.id.dialog_9_button_cancel);
        mButton.setOnClickListener(this);
        mButton2 = (Button) findViewById(R.id.dialog_9_button_add);
        mButton2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventModel eventModel = new EventModel();
        int id = v.getId();
        switch (id) {
            case R.id.dialog_9_button_cancel:
                eventModel.setAction("tip_close_box");
                EventBus.getDefault().post(eventModel);
                break;
            case R.id.dialog_9_button_add:
                eventModel.setAction("add_my_formula");
                EventBus.getDefault().post(eventModel);
                break;
            default:
                break;
        }
        // Closes the dialog for either button, after the matching event has been posted.
        this.dismiss();
    }
}
