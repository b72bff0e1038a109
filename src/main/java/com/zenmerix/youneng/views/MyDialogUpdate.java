/*
 * Shows an update prompt with a version string and description, offering cancel or proceed. The
 * five-argument constructor stores the context, version, description and URL; onCreate inflates
 * the layout, fills both text views and routes both buttons' clicks back to onClick. Cancel only
 * dismisses, while OK passes the URL and version to a MyDialogDown before dismissing this dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.R;

public class MyDialogUpdate extends Dialog implements View.OnClickListener {

    Context mContext;
    TextView mTv1;
    TextView mTv2;
    Button mBt1;
    Button mBt2;


     String mVersion;

     String mDes;

     String mUrl;
    public MyDialogUpdate(Context context) {
        super(context);
    }

    /**
     * Only this constructor fills the context, version, description and URL that onCreate and
     * onClick read.
     */
    public MyDialogUpdate(Context context, int theme ,String newversion, String description,String url) {
        super(context, theme);
        mContext = context;
        mVersion = newversion;
        mDes = description;
        mUrl = url;
    }

    public MyDialogUpdate(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_update);

        mTv1 = (TextView) findViewById(R.id.tv_updatever);
        mTv2 = (TextView) findViewById(R.id.tv_updatedes);
        mTv1.setText(mVersion);
        mTv2.setText(mDes);

        mBt1= (Button) findViewById(R.id.dialog_update_button_cancel);
        mBt2= (Button) findViewById(R.id.dialog_update_button_ok);
        mBt1.setOnClickListener(this);
        mBt2.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_update_button_cancel:
                dismiss();
                break;
            case R.id.dialog_update_button_ok:
                // The download dialog is built from the stored context and shown before this one
                // is dismissed, so the prompt is replaced rather than just closed.
                MyDialogDown mMyDialogDown = new MyDialogDown(mContext,R.style.MyDialog,mUrl,mVersion);
                mMyDialogDown.show();
                dismiss();
                break;

            default:
                break;
        }
    }


}
