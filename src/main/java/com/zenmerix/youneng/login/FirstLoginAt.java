/*
 * Sets a new password on a first login. The two entry fields must hold the same non-blank text,
 * which is posted with the stored access token to the reset-password URL through mHiHttpTool. A
 * reply is parsed into a BaseModel, its message is shown, and then the next screen opens. Tapping
 * either field posts a delayed scroll to the bottom of the ScrollView. The next screen depends on
 * a first-start flag kept by mMyAp: with no flag the guide opens and the flag is set, otherwise
 * ConnectAt opens with isFirst set to 1.
 */
package com.zenmerix.youneng.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.ConnectAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.UrlMaker;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.settings.GuideActivity;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;

public class FirstLoginAt extends BaseActivity implements
		View.OnClickListener, HiHttpTool.HiRequestCallBack {
	Button mBtn;
	EditText mEtUsername;
	EditText mEtPass;
	ScrollView mScrollview;
	/**
	 * Assigned inside the anonymous AsyncTask in onSuccess, which can assign a field but not a
	 * non-final local.
	 */
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstlogin);
		initView();
	}
	private void initView() {
		mScrollview = (ScrollView) findViewById(R.id.layout);
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtPass = (EditText) findViewById(R.id.et_pwd);
		mBtn = (Button) findViewById(R.id.btn_login);
		mEtUsername.setOnClickListener(this);
		mEtPass.setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}
	/**
	 * Posts the scroll 300 ms later on a Handler bound to the calling thread's looper; scrolling
	 * to the height of the ScrollView's first child brings its bottom into view.
	 */
	private void scollScreen() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollview.scrollTo(0, mScrollview.getChildAt(0).getHeight());
			}
		}, 300);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.et_username:
		case R.id.et_pwd:
			scollScreen();
			break;
		case R.id.btn_login:
			accessServer();
			break;
		default:
			break;
		}
	}
	private void accessServer() {
		// newPass is read from the field with id et_username; both values are compared below, so
		// the two fields act as a password and its repeat.
		String newPass = mEtUsername.getText().toString().trim();
		String pass = mEtPass.getText().toString().trim();
		// Blank text in either field stops here with a tip, and nothing is sent.
		if(StringUtils.isBlank(newPass) || StringUtils.isBlank(pass)){
			ProjectUtils.showTip(this, "不能为空");
		}else{
			// Only equal, non-blank values reach the server; since they match, sending pass alone
			// carries both.
			if(!newPass.equals(pass)){
				ProjectUtils.showTip(this, "两次输入的密码不一致");
			}else{
				//服务器
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
				rp.addBodyParameter("pass", pass);
				// Request key 1 comes back as key in onSuccess and onFailure, which do not read
				// it.
				mHiHttpTool.sendPost(1, rp, UrlMaker.RESETPASS, this);
			}
		}
	}
	@Override
	public void onSuccess(int key, final ResponseInfo<String> responseInfo) {
		// Parsing and navigation run in doInBackground of a new AsyncTask, which returns null.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String resultStr = responseInfo.result;
				BaseModel bm = mGson.fromJson(resultStr, BaseModel.class);
				// The message is shown whatever code the reply carries, because bm.code is not
				// read.
				ProjectUtils.showTip(FirstLoginAt.this, bm.msg);
				String isFirstStartStr = mMyAp.getIsFirstStart(FirstLoginAt.this);
				// A null flag means no first start is recorded: the guide opens and the flag is
				// saved as ok, so later successes go to ConnectAt instead.
				if(isFirstStartStr==null){
					intent = new Intent(FirstLoginAt.this,GuideActivity.class);
					mMyAp.setIsFirstStart(FirstLoginAt.this, "ok");
				}else{
					intent = new Intent(FirstLoginAt.this,ConnectAt.class);
					intent.putExtra("isFirst", 1);
				}
				startActivity(intent);
				return null;
			}
		}.execute();
	}
	/**
	 * Failures are ignored, so no tip is shown and the screen stays open.
	 */
	@Override
	public void onFailure(int key, HttpException error, String msg) {
		
	}
}
