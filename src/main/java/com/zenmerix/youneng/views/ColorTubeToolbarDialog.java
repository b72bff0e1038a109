/*
 * Toolbar dialog whose option rows announce the choice as an EventModel action on the default
 * EventBus and then close the dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;

import de.greenrobot.event.EventBus;

public class ColorTubeToolbarDialog extends Dialog implements View.OnClickListener {

    RelativeLayout mRl1;
    RelativeLayout mRl2;
    RelativeLayout mRl3;
    Button mButton;
    Context mContext;

    public ColorTubeToolbarDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_tube_toolbar_layout);
        mButton = (Button) findViewById(R.id.dialog_2_button_cancel);
        mButton.setOnClickListener(this);

        // Three option rows and a cancel button all send their clicks to onClick.
        mRl1 = (RelativeLayout) findViewById(R.id.dialog_2_button_1);
        mRl2 = (RelativeLayout) findViewById(R.id.dialog_2_button_2);
        mRl3 = (RelativeLayout) findViewById(R.id.dialog_2_button_3);


        mRl1.setOnClickListener(this);
        mRl2.setOnClickListener(this);
        mRl3.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        EventModel eventModel = new EventModel();
        // Row 1 posts action "wash" and row 2 posts "addCapacity"; row 3 and cancel fall to
        // default and post nothing.
        switch (id) {
            case R.id.dialog_2_button_1:
                eventModel.setAction("wash");
                EventBus.getDefault().post(eventModel);
                break;
            case R.id.dialog_2_button_2:
                eventModel.setAction("addCapacity");
                EventBus.getDefault().post(eventModel);
                break;
            default:
                break;
        }

        // Reached for every click, so each choice, including cancel, closes the dialog.
        dismiss();
    }
}
