/*
 * Annotation-driven connect screen that reuses the ConnectAt layout. Once the views are bound, it
 * sends an empty byte array through mMyAp, and a reply equal to an empty array shows the connected
 * state and closes the screen. The use and skip buttons both close it, and the settings link opens
 * the system Bluetooth settings. changeButton2 to changeButton4 set the same disabled states as in
 * ConnectAt.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_connect)
public class CurrDevAt extends BaseActivity {

	@ViewById
	TextView tv_setclick;// 去蓝牙设置

	@ViewById
	TextView tv_connectstate;// 连接状态

	@ViewById
	TextView tv_connectuse;// 正常使用

	@ViewById
	TextView tv_connectjump;// 跳过，稍后连接

	@AfterViews
	// 通过此方法完成UI空间的初始化操作。
	public void initView() {
		// 判断是否存在蓝牙设备
		byte[] reply = mMyAp.sendMessage(new byte[] {});
		// Arrays.equals returns false for a null reply, so a null result keeps the screen open.
		if (Arrays.equals(reply, new byte[] {})) {
			changeButton();
		}
	}

	// 提供一个点击事件响应方法。
	@Click({ R.id.tv_connectuse, R.id.tv_connectjump })
	public void onClick() {
		finish();
	}

	// 提供一个点击事件响应方法。
	@Click(R.id.tv_setclick)
	public void onClickStartActivity() {
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	public void changeButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_connectstate.setText(String.format(getResources().getString(R.string.connect_string4), mMyAp.getDeviceName()));
				tv_connectuse.setClickable(true);
				tv_connectuse.setBackgroundResource(R.drawable.green_round_shape_2);
				// Calls onClick directly, so the screen finishes right after the connected text is
				// set.
				onClick();
			}
		});
	}

	public void changeButton2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_connectstate.setText(String.format(getResources().getString(R.string.connect_string2), mMyAp.getDeviceName()));
				tv_connectuse.setClickable(false);
				tv_connectuse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	public void changeButton3() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_connectstate.setText(R.string.connect_string6);
				tv_connectuse.setClickable(false);
				tv_connectuse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	public void changeButton4() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_connectstate.setText(R.string.connect_string7);
				tv_connectuse.setClickable(false);
				tv_connectuse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}
}
