/*
 * Logs a user in after three checks: network, blank fields and password length. The MD5 of the
 * account name registers the device with XGPushManager, and a login POST follows whether
 * registration succeeds or fails. A reply is parsed into JsLogin. With a success code, its User
 * gets the access token stored and the typed account added, replaces any saved User row, and the
 * screen moves to FirstLoginAt or ConnectAt. A second button clears the token and the saved User
 * and goes straight to ConnectAt.
 */
package com.zenmerix.youneng.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.ConnectAt;
import com.zenmerix.youneng.Constant;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.UrlMaker;
import com.zenmerix.youneng.model.JsLogin;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.MD5Util;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;

public class LoginAt extends BaseActivity implements View.OnClickListener,
		HiHttpTool.HiRequestCallBack {
	Button mLoginBtn;
	EditText mEtUsername;
	EditText mEtPass;
	ScrollView mScrollview;
	Intent intent;
	Button mPassBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
	}

	private void initView() {
		mScrollview = (ScrollView) findViewById(R.id.layout);
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtPass = (EditText) findViewById(R.id.et_pwd);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mPassBtn = (Button) findViewById(R.id.btn_pass);
		mEtUsername.setOnClickListener(this);
		mEtPass.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mPassBtn.setOnClickListener(this);
		ProjectUtils.setScreenScollToBottom(mScrollview, 300);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_login:
			// Without a network the login stops before any push registration or request.
			if (!ProjectUtils.networkStatusOK(this)) {
				ProjectUtils.showTip(this, getString(R.string.no_network));
				return;
			}
			accessServer();
			break;
		case R.id.btn_pass:
			// The pass button leaves without logging in: the access token is emptied and the first
			// saved User, if the table exists, is deleted; a DbException is swallowed and the
			// screen still moves on to ConnectAt.
			mMyAp.setAccessToken("");
			try {
				if(mDbUtils.tableIsExist(User.class)){
					User user = mDbUtils.findFirst(Selector.from(User.class));
					if(user != null){
						mDbUtils.delete(user);
					}
				}
			} catch (DbException e) {
			}
			
			intent = new Intent(LoginAt.this,ConnectAt.class);
			intent.putExtra("isFirst", 1);
			startActivity(intent);
			// finish closes the login screen once ConnectAt has been started.
			finish();
			break;
		default:
			break;
		}
	}

	private void accessServer() {
		final String uName = mEtUsername.getText().toString().trim();
		final String pass = mEtPass.getText().toString().trim();
		if (StringUtils.isBlank(uName) || StringUtils.isBlank(pass)) {
			ProjectUtils.showTip(this, "用户名和密码不能为空");
		} else {
			// 1.验证密码是否合法
			if (StringUtils.isBlank(pass) || pass.length() < 6) {
				ProjectUtils.showTip(this, "密码不能为空，必须是6位或以上");
				return;
			}
			// The push account is the MD5 of the typed account name, not the name itself.
			String accountMd5Str = MD5Util.MD5(uName);
			// Either push callback dismisses the dialog before sending the login POST, so the
			// dialog covers only push registration.
			final ProgressDialog mProgressDialog = ProgressDialog.show(this, null, "正在登陆");
			// Both callbacks send the same login POST. Only push_token differs: it comes from
			// result on success and is empty on failure, so failed push registration does not
			// block login.
			XGPushManager.registerPush(getApplicationContext(), accountMd5Str, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object result, int code) {
					mProgressDialog.dismiss();
					// The push token is result converted with toString.
					String pushTokenStr = result.toString();
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("account", uName);
					rp.addBodyParameter("pass", pass);
					rp.addBodyParameter("push_token", pushTokenStr);
					mHiHttpTool.sendPost(1, rp, UrlMaker.LOGIN,
							LoginAt.this);
				}
				@Override
				public void onFail(Object result, int code, String message) {
					mProgressDialog.dismiss();
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("account", uName);
					rp.addBodyParameter("pass", pass);
					rp.addBodyParameter("push_token", "");
					mHiHttpTool.sendPost(1, rp, UrlMaker.LOGIN,
							LoginAt.this);
				}
			});
		}
	}

	private void login() {
	}

	@Override
	public void onSuccess(int key,
			final ResponseInfo<String> responseInfo) {
		// Parsing, saving and navigation run in doInBackground of a new AsyncTask, which returns
		// null.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String resultStr = responseInfo.result;
				JsLogin lm = mGson.fromJson(resultStr,
						JsLogin.class);
				// Only SUCCESS_CODE with non-null data logs in, and ERROR_CODE shows the server
				// message; any other code, or success without data, does nothing visible.
				if (lm.code == Constant.SUCCESS_CODE) {
					if(lm.data!=null){
						mMyAp.setAccessToken(lm.data.getAccess_token());
						// The account is read again from the field, trimmed as in accessServer,
						// rather than taken from the reply.
						lm.data.setAccount(mEtUsername.getText().toString().trim());
						mMyAp.setUser(lm.data);
						// 保存到数据库
						try {
							// Deleting the first saved User before saving keeps a single stored
							// user, the one just logged in, when at most one was stored before.
							if (mDbUtils.tableIsExist(User.class)) {
								User user = mDbUtils.findFirst(
										Selector.from(User.class));
								// 判断这个用户是否已经存在
								if (user != null) {
									mDbUtils.delete(user);
								}
							}
							// save runs whether or not the table existed, because the exists check
							// guards only the lookup and delete.
							mDbUtils.save(lm.data);
						} catch (DbException e) {
							// A database error is only printed, and navigation below still
							// happens.
							e.printStackTrace();
						}
						
						// 判断是否是第一次登录
						if (lm.data.getIs_first_login() == 1) {
							startActivity(new Intent(LoginAt.this, FirstLoginAt.class));
							finish();
						} else {
							ProjectUtils.showTip(LoginAt.this,
									getString(R.string.login_text)
											+ lm.data.getAccount());
							mMyAp.turnOffBt();
							intent = new Intent(LoginAt.this,
									ConnectAt.class);
							intent.putExtra("isFirst", 1);
							startActivity(intent);
							finish();
						}
					}
					
				}else if(lm.code == Constant.ERROR_CODE){
					ProjectUtils.showTip(LoginAt.this, lm.msg);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Network failures are ignored; the progress dialog was already dismissed in the push
	 * callback.
	 */
	@Override
	public void onFailure(int key, HttpException error, String msg) {
	}
}
