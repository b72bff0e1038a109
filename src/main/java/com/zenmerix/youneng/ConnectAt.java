/*
 * Screen that makes sure Bluetooth is on, lists paired devices and devices found by a discovery
 * scan in a ChooseBluetoothDialog, and starts a connection through mMyAp when a row is tapped.
 * onCreate, or the connect menu item, turns the adapter on and reaches tipOpenedBluetooth on the
 * UI thread after a one-second timer. That method builds the paired list, auto-connects the last
 * used address, shows the dialog, registers searchReceiver and starts discovery. searchReceiver,
 * updateBluetoothStatus and onItemClick edit the list data held by bluetoothDialogBuilder, so they
 * rely on tipOpenedBluetooth having shown the dialog first. The changeButton methods switch the
 * status text and the use button between enabled and disabled states, and the intent extras decide
 * where the skip, use and back keys lead.
 */
package com.zenmerix.youneng;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerix.youneng.dialog.ChooseBluetoothDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectAt extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private BluetoothAdapter mAdapter;
	private TextView mTvState;
	private TextView mTvUse;
	private TextView mTvJump;
	/**
	 * Filled from the extras isFirst, second and returnSetting; an absent extra gives -1, and only
	 * the value 1 changes navigation.
	 */
	private int mFirst;
	private int mSecond;
	private int mReturnSetting;
	/**
	 * Set by the first back press when mFirst is 1; mHandler clears it two seconds later, so only
	 * a second press inside that window really exits.
	 */
	private boolean isExit = false;

	/**
	 * Shared by onCreate and the connect menu item; both reach tipOpenedBluetooth through it, on
	 * the UI thread.
	 */
	private TimerTask tipOpenTimerTask;
	private ChooseBluetoothDialog bluetoothDialog;
	/**
	 * Owns the dialog's two row lists and their adapters; searchReceiver, updateBluetoothStatus
	 * and onItemClick dereference it, so showCustomDialog must have run before any of them.
	 */
	private ChooseBluetoothDialog.Builder bluetoothDialogBuilder;

	private int curPosition = 0;
	private HashMap<String, BluetoothDevice> bluetoothDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);

		TextView tvClick = (TextView) findViewById(R.id.tv_setclick);

		mTvState = (TextView) findViewById(R.id.tv_connectstate);
		mTvUse = (TextView) findViewById(R.id.tv_connectuse);
		// The use button starts disabled; only changeButton enables it and attaches this activity
		// as its click listener.
		mTvUse.setClickable(false);

		mTvJump = (TextView) findViewById(R.id.tv_connectjump);
		mTvJump.setOnClickListener(this);
		tvClick.setOnClickListener(this);

		// 获取跳转状态
		if (getIntent() != null) {
			mFirst = getIntent().getIntExtra("isFirst", -1);
			mSecond = getIntent().getIntExtra("second", -1);
			mReturnSetting = getIntent().getIntExtra("returnSetting", -1);
		}
		// 蓝牙打开后延迟执行，在UI线程中显示设备列表
		tipOpenTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tipOpenedBluetooth();
					}
				});
			}
		};

		mAdapter = BluetoothAdapter.getDefaultAdapter();

		// Bluetooth must be enabled; without an adapter tipOpenedBluetooth says so
		if (mAdapter != null && !mAdapter.isEnabled()) {
			// enable() only starts turning the adapter on, so the list is built one second later
			// by the timer; if enable() returns false, no list is shown.
			if (mAdapter.enable()) {
				// A daemon timer, so its thread does not keep the process alive.
				Timer timer = new Timer(true);
				timer.schedule(tipOpenTimerTask, 1000);
			}
		} else {
			// Reached when Bluetooth is already on, so the list is shown at once.
			tipOpenedBluetooth();
		}

		// When opened with second=1, the use button is enabled straight away.
		if (mSecond == 1) {
			changeButton();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// Skip: with second or returnSetting equal to 1 it just closes and returns to the previous
		// screen; otherwise it opens MainActivity and then closes.
		case R.id.tv_connectjump: {
			if (mSecond == 1) {
				finish();
			} else if (mReturnSetting == 1) {
				finish();
			} else {
				Intent intent = new Intent(ConnectAt.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
			break;
		// Use: the button is only clickable after changeButton. The mFirst check runs after the
		// finish() branches too, so with isFirst=1 the device is marked as used and MainActivity
		// is started with changeicon=1.
		case R.id.tv_connectuse:
			if (mSecond == 1) {
				finish();
			} else if (mReturnSetting == 1) {
				finish();
			}
			if (mFirst == 1) {
				// 转换标记
				mMyAp.setBdUsed(true);
				// 跳转
				Intent intent = new Intent(ConnectAt.this, MainActivity.class);
				intent.putExtra("changeicon", 1);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_setclick:
			// Opens the system Bluetooth settings screen.
			startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows connect_string4 filled with mMyAp's device name and enables the use button; posted to
	 * the UI thread so callers on other threads can use it.
	 */
	public void changeButton() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvState.setText(String.format(getResources().getString(R.string.connect_string4), mMyAp.getDeviceName()));
				mTvUse.setClickable(true);
				mTvUse.setBackgroundResource(R.drawable.green_round_shape_2);
				mTvUse.setOnClickListener(ConnectAt.this);
			}
		});
	}

	/**
	 * Shows connect_string2 with the device name and greys out and disables the use button.
	 */
	public void changeButton2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvState.setText(String.format(getResources().getString(R.string.connect_string2), mMyAp.getDeviceName()));
				mTvUse.setClickable(false);
				mTvUse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	/**
	 * Disabled state with the fixed text connect_string6.
	 */
	public void changeButton3() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvState.setText(R.string.connect_string6);
				mTvUse.setClickable(false);
				mTvUse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	/**
	 * Disabled state with the fixed text connect_string7.
	 */
	public void changeButton4() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvState.setText(R.string.connect_string7);
				mTvUse.setClickable(false);
				mTvUse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	/**
	 * Disabled state with caller-supplied text; tipOpenedBluetooth uses it when no adapter exists.
	 */
	public void changeButtonText(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvState.setText(text);
				mTvUse.setClickable(false);
				mTvUse.setBackgroundResource(R.drawable.grey_round_shape);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Same enable-then-list sequence as onCreate, so the list can be rebuilt on demand.
		case R.id.action_connect: {
			if (mAdapter != null && !mAdapter.isEnabled()) {
				if (mAdapter.enable()) {
					// a TimerTask runs once, so each tap schedules a new one
					Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							tipOpenTimerTask.run();
						}
					}, 1000);
				}
			} else {
				tipOpenedBluetooth();
			}
		}
			break;
		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: when none of the three extras is 1 the key does nothing, and
		// with isFirst=1 it goes through the two-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFirst == 1) {
				exit();
			}
			if (mSecond == 1) {
				finish();
			}
			if (mReturnSetting == 1) {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * First press shows a toast and posts message 0 with a 2000 ms delay. A press before mHandler
	 * runs calls mMyAp's stop, turn-off and unregisterRev methods and then closes the screen.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.exit_text), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 强制退出程序
			mMyAp.stopbtcheck();
			mMyAp.turnOffBt();
			mMyAp.turnOffBt2();

			mMyAp.unregisterRev();
			finish();
		}
	}

	// 延迟重置退出标记
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Each row is a map with the keys nameText, statusText and address, which the dialog lists,
	 * searchReceiver, updateBluetoothStatus and onItemClick all rely on.
	 */
	private void tipOpenedBluetooth() {
		// 如果为null，再重新获取一次，如果仍不支持蓝牙则返回
		if (mAdapter == null) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter == null) {
				Toast.makeText(ConnectAt.this, "此设备不支持蓝牙传输功能！", Toast.LENGTH_LONG).show();
				changeButtonText("蓝牙功能不可用");
				return;
			}
		}

		// When reached from the timer, the adapter may still be off; enable() is asked again, but
		// the code does not wait for the result.
		if (!mAdapter.isEnabled()) {
			mAdapter.enable();
		}
		// Any running scan is cancelled here, and startDiscovery below starts a fresh one.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		Set<BluetoothDevice> bdSet = mAdapter.getBondedDevices();

		ArrayList<HashMap<String, String>> myDevices = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> otherDevices = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> myMap = null;
		if (bdSet != null && bdSet.size() > 0) {
			String lastDeviceAddress = mMyAp.getLastDeviceAddress();
			Iterator<BluetoothDevice> iterator = bdSet.iterator();
			while (iterator.hasNext()) {
				myMap = new HashMap<String, String>();
				BluetoothDevice bluetoothDevice = iterator.next();
				myMap.put("nameText", bluetoothDevice.getName());
				String address = bluetoothDevice.getAddress();
				// 自动连接上次使用的设备
				if (lastDeviceAddress != null && lastDeviceAddress.equals(address)) {
					myMap.put("statusText", "");
					mMyAp.connectBluetoothDevice(ConnectAt.this, mAdapter.getRemoteDevice(address));
				} else {
					myMap.put("statusText", "未连接");
				}
				myMap.put("address", bluetoothDevice.getAddress());
				myDevices.add(myMap);
			}
		} else {
			// With no paired devices, one placeholder row of empty strings is added; onItemClick
			// ignores it because its address is empty.
			myMap = new HashMap<String, String>();
			myMap.put("nameText", "");
			myMap.put("statusText", "");
			myMap.put("address", "");
			myDevices.add(myMap);
		}

		showCustomDialog(myDevices, otherDevices);

		// One receiver serves both actions; the dialog's cancel listener unregisters it.
		IntentFilter searchFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(searchReceiver, searchFilter);
		IntentFilter finishFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(searchReceiver, finishFilter);
		mAdapter.startDiscovery();
	}

	/**
	 * Creates a new builder and dialog on each call, replacing the previous ones. An outside tap
	 * cannot close the dialog, and cancelling it, for example with back, unregisters
	 * searchReceiver and stops the scan.
	 */
	public void showCustomDialog(ArrayList<HashMap<String, String>> myListData, ArrayList<HashMap<String, String>> otherListData) {

		bluetoothDialogBuilder = new ChooseBluetoothDialog.Builder(this);
		bluetoothDialog = bluetoothDialogBuilder.create(myListData, otherListData);

		bluetoothDialog.setCanceledOnTouchOutside(false);
		bluetoothDialog.show();
		bluetoothDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				unregisterReceiver(searchReceiver);
				mAdapter.cancelDiscovery();
			}
		});
	}

	/**
	 * Adds newly found unpaired devices to the dialog's other list; bonded devices are skipped
	 * because tipOpenedBluetooth already lists them.
	 */
	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {

		private HashMap<String, String> otherMap;
		private ArrayList<HashMap<String, String>> otherDevices = new ArrayList<HashMap<String, String>>();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			otherMap = new HashMap<String, String>();

			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = bd.getName();
				String address = bd.getAddress();

				if (bd.getBondState() != BluetoothDevice.BOND_BONDED) {
					otherMap.put("nameText", name);
					otherMap.put("statusText", "未连接");
					otherMap.put("address", address);

					// A linear search by address keeps one row per device when a scan reports the
					// same device more than once.
					Boolean isContain = false;
					for (int i = 0; i < bluetoothDialogBuilder.mOtherListData.size(); i++) {
						if (address.equals(bluetoothDialogBuilder.mOtherListData.get(i).get("address"))) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						bluetoothDialogBuilder.mOtherListData.add(otherMap);
						bluetoothDialogBuilder.mOtherAdapter.notifyDataSetChanged();
					}
				}

			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				// When the scan ends, a single row with an empty address gives the nothing-found
				// text; otherwise the status line is hidden.
				if (bluetoothDialogBuilder.mOtherListData.size() == 1 && "".equals(bluetoothDialogBuilder.mOtherListData.get(0).get("address"))) {
					bluetoothDialogBuilder.connectStatusText.setText("未找到其他蓝牙设备。");
				} else {
					bluetoothDialogBuilder.connectStatusText.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 此处更新较为粗暴，需要根据内部列表data和status
	 * 
	 * @param curAddress
	 * @param text
	 */
	public void updateBluetoothStatus(String curAddress, String text) {
		// Sets statusText on every row in either list whose address equals curAddress and
		// refreshes that list's adapter; an address in neither list changes nothing.
		int i = 0;
		for (i = 0; i < bluetoothDialogBuilder.mMyListData.size(); i++) {
			if (curAddress.equals(bluetoothDialogBuilder.mMyListData.get(i).get("address"))) {
				bluetoothDialogBuilder.mMyListData.get(i).put("statusText", text);
				bluetoothDialogBuilder.mMyAdapter.notifyDataSetChanged();
			}
		}

		for (i = 0; i < bluetoothDialogBuilder.mOtherListData.size(); i++) {
			if (curAddress.equals(bluetoothDialogBuilder.mOtherListData.get(i).get("address"))) {
				bluetoothDialogBuilder.mOtherListData.get(i).put("statusText", text);
				bluetoothDialogBuilder.mOtherAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemView, int position, long arg3) {
		// Serves both lists; a row with an empty status (last device or already tapped) or an
		// empty address is ignored.
		if (listView.getId() == R.id.myBluetooth || listView.getId() == R.id.otherBluetooth) {
			HashMap<String, String> itemMap = (HashMap<String, String>) listView.getItemAtPosition(position);
			String address = itemMap.get("address");

			if (!"".equals(itemMap.get("statusText")) && !"".equals(address)) {
				// The scan is cancelled and initBDList is called on the builder before the tapped
				// row's status is cleared.
				mAdapter.cancelDiscovery();
				bluetoothDialogBuilder.initBDList();
				BluetoothDevice remoteBd = mAdapter.getRemoteDevice(address);
				// The bond state decides which list the position refers to: bonded devices use the
				// my list, all others the other list.
				if (remoteBd.getBondState() == BluetoothDevice.BOND_BONDED) {
					bluetoothDialogBuilder.mMyListData.get(position).put("statusText", "");
					bluetoothDialogBuilder.mMyAdapter.notifyDataSetChanged();
				} else {
					bluetoothDialogBuilder.mOtherListData.get(position).put("statusText", "");
					bluetoothDialogBuilder.mOtherAdapter.notifyDataSetChanged();
				}
				mMyAp.connectBluetoothDevice(ConnectAt.this, remoteBd);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
