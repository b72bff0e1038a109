/*
 * Collects a contact and a feedback text and posts them with the access token. commitFeedback
 * checks the contact against three patterns and the text length before sending, and onSuccess
 * shows the server's message and closes the screen. The two focus listeners scroll the form to the
 * top or the bottom to match the focused field and clear focus from the other field.
 */
package com.zenmerix.youneng.settings;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_send)
public class FeedbackAt extends BaseActivity implements HiHttpTool.HiRequestCallBack {
	@ViewById ImageView iv_back;
	@ViewById TextView tv_title;
	@ViewById ScrollView scroll_feedback;
	@ViewById EditText et_sendname, et_sendcomment;
	@ViewById Button btn_send;
	@AfterViews
	public void initView() {
		tv_title.setText("意见反馈");
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				finish();
			}
		});
		et_sendname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the contact field scrolls to the top and drops focus from the comment
				// field; the next listener mirrors this toward the bottom.
				if (hasFocus) {
					scroll_feedback.fullScroll(View.FOCUS_UP);
					et_sendcomment.clearFocus();
				}
			}
		});
		et_sendcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					scroll_feedback.fullScroll(View.FOCUS_DOWN);
					et_sendname.clearFocus();
				}
			}
		});
	}
	
	@Click(R.id.btn_send)
	public void commitFeedback() {
		String sendname = et_sendname.getText().toString().trim();
		String sendcomment = et_sendcomment.getText().toString().trim();
		if (StringUtils.isBlank(sendname)) {
			ProjectUtils.showTip(this, "您填写的联系方式格式不正确，请重新填写");
		} else {
			// contact must be a QQ number, an e-mail address or an 11-digit phone number
			Pattern qqp = Pattern.compile("\\b[0-9]{4,10}\\b");
			Matcher qqm = qqp.matcher(sendname);
			Pattern emailp = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
			Matcher emailm = emailp.matcher(sendname);
			Pattern phonep = Pattern.compile("\\b[0-9]{11}\\b");
			Matcher phonem = phonep.matcher(sendname);
			if (!qqm.matches() && !emailm.matches() && !phonem.matches()) {
				ProjectUtils.showTip(this, "您填写的联系方式格式不正确，请重新填写");
			} else if (StringUtils.isBlank(sendcomment) || sendcomment.length() < 10) {
				ProjectUtils.showTip(this, "您填写反馈内容，字数不能少于10个字");
			} else {
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
				rp.addBodyParameter("contact_way", sendname);
				rp.addBodyParameter("content", sendcomment);
				// Key 1 is handed back to onSuccess and onFailure, which do not read it.
				mHiHttpTool.sendPost(1, rp,
						"https://service.example:8087/index.php/Service/V100/feedback", this);
			}
		}
	}
	
	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		// Any successful HTTP response shows the parsed msg and closes the form, whatever the
		// server reports.
		String resultStr = responseInfo.result;
		BaseModel bm = mGson.fromJson(resultStr, BaseModel.class);
		ProjectUtils.showTip(this, bm.msg);
		finish();
	}
	@Override
	public void onFailure(int key, HttpException error, String msg) {
	}
}
