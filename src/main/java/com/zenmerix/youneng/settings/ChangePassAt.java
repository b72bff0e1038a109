/*
 * Lets the user change their password. changePassword checks the three fields and posts the old
 * and new password with the access token, and onSuccess shows the server's message and closes the
 * screen. mMyAp, mHiHttpTool and mGson come from BaseActivity.
 */
package com.zenmerix.youneng.settings;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.ProjectUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_changepass)
public class ChangePassAt extends BaseActivity implements HiHttpTool.HiRequestCallBack {
	@ViewById ImageView iv_back;
	@ViewById TextView tv_title;
	@ViewById EditText et_oldpw, et_newpw, et_newpw2;
	@ViewById Button btn_changepw;
	@AfterViews
	public void initView() {
		tv_title.setText("修改密码");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard that a password field may have opened, then closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				finish();
			}
		});
	}
	
	@Click(R.id.btn_changepw)
	public void changePassword() {
		String oldpassword = et_oldpw.getText().toString().trim();
		String newpassword = et_newpw.getText().toString().trim();
		String newpassword2 = et_newpw2.getText().toString().trim();
		// The checks run in this order and only the first failure is shown. Equality is tested
		// first, so if old and new are both empty the user sees the same-password tip, not the
		// empty-field one.
		if (oldpassword.equals(newpassword)) {
			ProjectUtils.showTip(this, "原密码不能与新密码相同");
		} else if (oldpassword.length() < 6) {
			ProjectUtils.showTip(this, "原密码不能为空，且需6位或以上");
		} else if (newpassword.length() < 6) {
			ProjectUtils.showTip(this, "新密码不能为空，且需6位或以上");
		} else if (newpassword2.length() < 6) {
			ProjectUtils.showTip(this, "确认密码不能为空，且需6位或以上");
		} else if (!newpassword.equals(newpassword2)) {
			ProjectUtils.showTip(this, "您输入的新密码两次不相同，请重新输入");
		} else {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("oldPass", oldpassword);
			// newpassword2 equals newpassword here, because the previous branch rejected any
			// mismatch.
			rp.addBodyParameter("newPass", newpassword2);
			rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
			mHiHttpTool.sendPost(1, rp,
					"https://service.example:8087/index.php/Service/V100/editPass", this);
		}
	}
	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		// This runs on any successful HTTP response. The body is parsed as a BaseModel, its msg is
		// shown, and the screen closes whatever that message says.
		String resultStr = responseInfo.result;
		BaseModel bm = mGson.fromJson(resultStr, BaseModel.class);
		ProjectUtils.showTip(this, bm.msg);
		finish();
	}
	@Override
	public void onFailure(int key, HttpException error, String msg) {
	}
}
