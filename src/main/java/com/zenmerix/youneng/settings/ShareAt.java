/*
 * Share screen that shows its layout as is and only handles the back icon, which closes the
 * activity.
 */
package com.zenmerix.youneng.settings;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share)
public class ShareAt extends BaseActivity{
	@ViewById ImageView iv_back;
	@ViewById TextView tv_title;
	@AfterViews
	public void initView() {
		
	}

	/**
	 * AndroidAnnotations binds this to the iv_back click, so initView sets no listener.
	 */
	@Click(R.id.iv_back)
	public void onClick() {
		finish();
	}
}
