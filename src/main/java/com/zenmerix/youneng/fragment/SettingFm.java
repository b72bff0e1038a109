/*
 * Builds the personal settings screen: it shows the stored user's account and expiry date, and
 * wires each row to another screen, a share chooser, an update check, device rebinding or a logout
 * dialog. Two buttons send open and close commands through DeviceUtils, which onAttach creates,
 * but only while the Bluetooth adapter is on and a socket exists. Logout and the update check post
 * through the app's HiHttpTool under keys 1 and 2. onSuccess branches on that key: key 1 deletes
 * the stored user and returns to login, and key 2 shows either a toast or an update dialog.
 * onResume refreshes the name of the bound device.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.ConnectAt;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.model.UpdateModel;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.settings.AboutUsAt_;
import com.zenmerix.youneng.settings.ChangePassAt_;
import com.zenmerix.youneng.settings.ContactUsAt_;
import com.zenmerix.youneng.settings.FeatureAt_;
import com.zenmerix.youneng.settings.FeedbackAt_;
import com.zenmerix.youneng.settings.GuideActivity;
import com.zenmerix.youneng.utils.DeviceUtils;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.MyDialogUpdate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingFm extends BaseFm implements View.OnClickListener, HiHttpTool.HiRequestCallBack{	
	private Button openBoxButton;
	private Button closeBoxButton;
	/**
	 * Assigned in onAttach, which runs before onCreateView, so the box button handlers always find
	 * it set.
	 */
	private DeviceUtils deviceUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(R.layout.fm_settings,
				container, false);
		// When no user is returned, the account and expiry views keep their layout text.
		User user = mMyAp.getUser_2();
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvTitle.setText("个人设置");
		TextView tvAccount = (TextView) rootView.findViewById(R.id.tv_account_name);
		TextView tvExpire = (TextView) rootView.findViewById(R.id.tv_expire);
		Button button = (Button) rootView.findViewById(R.id.btn_logout);
		RelativeLayout rlabout = (RelativeLayout) rootView.findViewById(R.id.settings_about);
		RelativeLayout rlcontact = (RelativeLayout) rootView.findViewById(R.id.settings_contact_us);
		RelativeLayout rlsend = (RelativeLayout) rootView.findViewById(R.id.settings_feedback);
		RelativeLayout rlchangepw = (RelativeLayout) rootView.findViewById(R.id.settings_change_pass);
		RelativeLayout rlcurrent = (RelativeLayout) rootView.findViewById(R.id.settings_bind_devicer);
		RelativeLayout rlupdate = (RelativeLayout) rootView.findViewById(R.id.settings_check_update);
		RelativeLayout rlproduce = (RelativeLayout) rootView.findViewById(R.id.settings_function);
		RelativeLayout rlshare = (RelativeLayout) rootView.findViewById(R.id.settings_share_friends);
		RelativeLayout rlguidance = (RelativeLayout) rootView.findViewById(R.id.settings_guidance);
		openBoxButton = (Button) rootView.findViewById(R.id.openBtn);
		closeBoxButton = (Button) rootView.findViewById(R.id.closeBtn);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		if(user!=null){
			// The limit time is treated as seconds since the epoch and scaled to milliseconds; for
			// example 86400 becomes 86400000 ms before it is formatted as yyyy-MM-dd in the
			// device's default locale and time zone.
			long lcc_time = Long.valueOf(user.getLimit_time());
			String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
			tvAccount.setText(user.getAccount());
			String str = getString(R.string.expire_time);
			// The expire_time resource is a format string whose placeholder receives the formatted
			// date.
			tvExpire.setText(String.format(str, re_StrTime));
		}

		ImageView mIvBack = (ImageView) rootView.findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		button.setOnClickListener(this);
		rlabout.setOnClickListener(this);
		rlcontact.setOnClickListener(this);
		rlsend.setOnClickListener(this);
		rlchangepw.setOnClickListener(this);
		rlcurrent.setOnClickListener(this);
		rlupdate.setOnClickListener(this);
		rlproduce.setOnClickListener(this);
		rlshare.setOnClickListener(this);
		rlguidance.setOnClickListener(this);
		// The back view shows the menu icon, and a click on it toggles the MainActivity drawer
		// instead of going back.
		mIvBack.setImageResource(R.drawable.icon_menu);

		openBoxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: adapter off first, then no socket. The open command is sent
				// only when both checks pass.
				if (!mMyAp.getBtAdapterState()) {
					ProjectUtils.showTip(getActivity(), R.string.no_bt2);
				} else if (mMyAp.getBluetoothSocket() == null) {
					ProjectUtils.showTip(getActivity(), R.string.device_can_not_use_status);
				} else {
					deviceUtils.openBox();
				}
				
			}
		});

		closeBoxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two guards as the open button, in the same order, before sending the close
				// command.
				if (!mMyAp.getBtAdapterState()) {
					ProjectUtils.showTip(getActivity(), R.string.no_bt2);
				} else if (mMyAp.getBluetoothSocket() == null) {
					ProjectUtils.showTip(getActivity(), R.string.device_can_not_use_status);
				} else {
					deviceUtils.closeBox();
				}
				
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 显示当前所绑定的设备信息（绑定设备后回到这里也更新）
		TextView tvCurDevName = (TextView) getView().findViewById(R.id.tv_settings_currentdev);
		if(!StringUtils.isBlank(mMyAp.getDeviceName())) {
			tvCurDevName.setText(mMyAp.getDeviceName());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		deviceUtils = new DeviceUtils(activity);
	}

	@Override
	public void onClick(View v) {
		// Every clickable row registered in onCreateView lands here and is routed by view id. The
		// box buttons have their own listeners and never reach this method.
		int id = v.getId();
		switch (id) {
		case R.id.settings_share_friends:
			showShare();
			break;
		case R.id.settings_check_update:
			accessUpdate();
			break;
		case R.id.settings_guidance:
			Intent intent2 = new Intent(getActivity(),
					GuideActivity.class);
			// GuideActivity receives demotype 3; what that value selects is decided in
			// GuideActivity.
			intent2.putExtra("demotype", 3);
			startActivity(intent2);
			break;
		case R.id.settings_function:// 产品功能
			startActivity(new Intent(getActivity(), FeatureAt_.class));
			break;
		case R.id.settings_about:
			startActivity(new Intent(getActivity(), AboutUsAt_.class));
			break;
		case R.id.settings_contact_us:
			startActivity(new Intent(getActivity(), ContactUsAt_.class));
			break;
		case R.id.settings_feedback:
			startActivity(new Intent(getActivity(), FeedbackAt_.class));
			break;
		case R.id.settings_bind_devicer:
			// 放开已连接的设备，绑定页才能重新连接（与 LoginAt 进入连接页前一样）
			mMyAp.turnOffBt();
			Intent intent = new Intent(getActivity(),
					ConnectAt.class);
			intent.putExtra("returnSetting", 1);
			startActivity(intent);
			break;
		case R.id.settings_change_pass:
			startActivity(new Intent(getActivity(), ChangePassAt_.class));
			break;
		case R.id.btn_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			// The dialog is not cancelable, so only its buttons close it. OK starts the logout
			// request and Cancel just dismisses.
			builder.setMessage(getString(R.string.logout_text2))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.dialog_btok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									accessServer();
								}
							})
					.setNegativeButton(getString(R.string.dialog_btcancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.iv_back:
			((MainActivity)getActivity()).toggle();
			break;
		default:
			break;
		}

	}

	private void showShare() {
		// A plain-text ACTION_SEND wrapped in a chooser lets the user pick which app receives the
		// share text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		startActivity(Intent.createChooser(intent, "分享给好友"));
	}

	/**
	 * 退出登录
	 */
	private void accessServer() {
		RequestParams rp = new RequestParams();
		// Logout sends only the access token. Key 1 routes the reply to the logout branch of
		// onSuccess.
		rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
		HiHttpTool hiHttpTool = mMyAp.getHiHttpTool(getActivity());
		// The loading flag is set on the shared tool before each send so the request shows the
		// loading indicator.
		hiHttpTool.mIsShowLoading = true;
		hiHttpTool.sendPost(1, rp, "https://api.example:8087/index.php/Service/V100/logout", this);
	}

	/**
	 * 版本更新
	 */
	private void accessUpdate() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
		try {
			// ".0" is appended to the version name, so "1.2" is sent as "1.2.0". If the package
			// lookup fails, the parameter is left out and the request is still sent.
			rp.addBodyParameter(
					"current_version",
					getActivity().getPackageManager().getPackageInfo(
							getActivity().getPackageName(), 0).versionName + ".0");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rp.addBodyParameter("device_type", "android");

		HiHttpTool hiHttpTool = mMyAp.getHiHttpTool(getActivity());
		hiHttpTool.mIsShowLoading = true;
		// Key 2 routes the reply to the update branch of onSuccess.
		hiHttpTool.sendPost(2, rp, "https://api.example:8087/index.php/Service/V100/checkUpdate", this);
	}

	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		// The key chosen at send time picks the branch; any other key is ignored.
		if (key == 1) {
			BaseModel model = mMyAp.getGson().fromJson(responseInfo.result,
					BaseModel.class);
			// The tip and the local cleanup run on every successful HTTP reply; no field of the
			// parsed body is checked.
			ProjectUtils.showTip(getActivity(), getString(R.string.logout_text));
			try {
				DbUtils dbUtils = mMyAp.getDbUtils(getActivity());
				// Only the first stored User row is removed. The login screen is then started and
				// this activity is finished, so Back cannot return to settings.
				User user = dbUtils.findFirst(Selector.from(User.class));
				dbUtils.delete(user);
				Intent intent = new Intent(getActivity(), LoginAt.class);
				startActivity(intent);
				getActivity().finish();
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else if (key == 2) {
			UpdateModel um = mMyAp.getGson().fromJson(responseInfo.result,
					UpdateModel.class);
			// An update_type of "0" shows the no-update toast. Any other value opens the update
			// dialog with the new version, description and download URL.
			if (um.data.update_type.equals("0")) {
				Toast.makeText(getActivity(), getString(R.string.no_update), Toast.LENGTH_SHORT)
						.show();
			} else {
				MyDialogUpdate mDialogUpdate = new MyDialogUpdate(
						getActivity(), R.style.MyDialog,
						um.data.new_version.version,
						um.data.new_version.description,
						um.data.new_version.appUrl);
				mDialogUpdate.show();
			}
		}

	}

	@Override
	public void onFailure(int key, HttpException error, String msg) {
	}

}
