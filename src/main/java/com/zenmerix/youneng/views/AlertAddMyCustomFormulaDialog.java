/*
 * Two-button confirmation that reports the choice over the default EventBus: cancel posts
 * cancel_add_my_formula_dialog, add posts add_my_custom_formula, and either click closes the
 * dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;

import de.greenrobot.event.EventBus;

public class AlertAddMyCustomFormulaDialog extends Dialog implements android.view.View.OnClickListener {
    Button mButton, mButton2;
    private Activity mActivity;

    public AlertAddMyCustomFormulaDialog(Activity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主意：findviewById一定要在setContentView执行之后
        setContentView(R.layout.dialog_add_custom_formula);
        // Both buttons use the dialog_9 ids inside dialog_add_custom_formula, so that layout must
        // define them or setOnClickListener throws.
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
                eventModel.setAction("cancel_add_my_formula_dialog");
                EventBus.getDefault().post(eventModel);
                break;
            case R.id.dialog_9_button_add:
                eventModel.setAction("add_my_custom_formula");
                EventBus.getDefault().post(eventModel);
                break;
            default:
                break;
        }
        // Every click closes the dialog, after its event is posted, including a click from an
        // unknown view id.
        this.dismiss();
    }
}
