/*
 * Builds a dialog that shows two Bluetooth lists, each backed by a list of string maps and a
 * BluetoothListAdapter. Builder.create inflates the layout, binds both adapters and returns the
 * dialog. Item clicks in both lists go to the Context, which must implement
 * AdapterView.OnItemClickListener. The Builder keeps the lists, adapters and list views after
 * create, so initBDList and the update methods only work once create has run. Updates swap in new
 * lists and new adapters, while initBDList edits the current maps in place and notifies the
 * adapters.
 */
package com.zenmerix.youneng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.BluetoothListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**【描述：蓝牙选择提示的Dlg】
 */
public class ChooseBluetoothDialog extends Dialog {

	public ChooseBluetoothDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChooseBluetoothDialog(Context context) {
		super(context);
		// Only this constructor turns off cancel-on-outside-touch; create uses the themed
		// constructor, so dialogs built by the Builder keep the default.
		setCanceledOnTouchOutside(false);
	}

	public static class Builder {
		private Context context;
		private ListView myLv;
		private ListView otherLv;

		public TextView connectStatusText;

		public BluetoothListAdapter mMyAdapter;
		public BluetoothListAdapter mOtherAdapter;
		public ArrayList<HashMap<String, String>> mMyListData;
		public ArrayList<HashMap<String, String>> mOtherListData;

		public Builder(Context context) {
			this.context = context;
		}

		public ChooseBluetoothDialog create(ArrayList<HashMap<String, String>> MyListData, ArrayList<HashMap<String, String>> OtherListData) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMyListData = MyListData;
			mOtherListData = OtherListData;
			// instantiate the dialog with the custom Theme
			final ChooseBluetoothDialog dialog = new ChooseBluetoothDialog(context, R.style.dialog);
			View layout = inflater.inflate(R.layout.choose_bluetooth_dialog, null);
			myLv = (ListView) layout.findViewById(R.id.myBluetooth);
			otherLv = (ListView) layout.findViewById(R.id.otherBluetooth);
			connectStatusText = (TextView) layout.findViewById(R.id.connectStatusText);
			Button confirmBtn = (Button) layout.findViewById(R.id.confirmBtn);

			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The confirm button only cancels the dialog; the selection itself is reported
					// through the item-click listener.
					dialog.cancel();
				}
			});

			mMyAdapter = new BluetoothListAdapter(context, mMyListData);
			myLv.setAdapter(mMyAdapter);
			mOtherAdapter = new BluetoothListAdapter(context, mOtherListData);
			otherLv.setAdapter(mOtherAdapter);

			// The cast throws ClassCastException unless the context passed to the Builder
			// implements OnItemClickListener.
			myLv.setOnItemClickListener((AdapterView.OnItemClickListener) context);
			otherLv.setOnItemClickListener((AdapterView.OnItemClickListener) context);

			dialog.setContentView(layout);
			return dialog;
		}

		public void initBDList() {
			// 初始化我的连接列表以及发现列表
			for (int i = 0; i < mMyListData.size(); i++) {
				// Any entry whose statusText is not the empty string is reset, including entries
				// with no statusText key, since "".equals(null) is false; entries with an empty
				// status stay empty.
				if (!"".equals(mMyListData.get(i).get("statusText"))) {
					mMyListData.get(i).put("statusText", "未连接");
				}
			}
			for (int i = 0; i < mOtherListData.size(); i++) {
				if (!"".equals(mOtherListData.get(i).get("statusText"))) {
					mOtherListData.get(i).put("statusText", "未连接");
				}
			}
			mMyAdapter.notifyDataSetChanged();
			mOtherAdapter.notifyDataSetChanged();
		}

		public void updateList(ArrayList<HashMap<String, String>> MyListData, ArrayList<HashMap<String, String>> OtherListData) {
			updateMyList(MyListData);
			updateOtherList(OtherListData);
		}

		public void updateOtherList(ArrayList<HashMap<String, String>> OtherListData) {
			mOtherListData = OtherListData;
			// A new adapter is built instead of notifying the old one, so the caller's new list
			// becomes the data source and the previous adapter is dropped.
			mOtherAdapter = new BluetoothListAdapter(context, mOtherListData);
			otherLv.setAdapter(mOtherAdapter);
		}

		public void updateMyList(ArrayList<HashMap<String, String>> MyListData) {
			mMyListData = MyListData;
			mMyAdapter = new BluetoothListAdapter(context, mMyListData);
			myLv.setAdapter(mMyAdapter);
		}
	}

}
