/*
 * Renders a list of Bluetooth devices from string maps. Each row shows a name, a status and an
 * optional address. Name and status are colored by the status text. Row views are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.zenmerix.youneng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenmerix.youneng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothListAdapter extends SimpleAdapter{

	private LayoutInflater mInflater;
	/**
	 * This is the same list reference given to the superclass. getView reads rows from it
	 * directly, so edits to the list show up once the adapter is notified.
	 */
	private List<HashMap<String, String>> listData;
	private Context mContext;

	/**
	 * Rows are built from the "nameText", "statusText" and "address" keys of each map.
	 * @param context
	 * @param data
	 */
	public BluetoothListAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super(context, data, 0, null, null);
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = data;
	}
	
	public BluetoothListAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = data;
	}
	
	public class ViewHolder {
		public TextView nameView;
		public TextView statusView;
		public TextView addressView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A key missing from the map gives null, and TextView.setText(null) shows empty text for
		// name and status.
		Map<String, String> map = listData.get(position);
		String name = map.get("nameText");
		String status = map.get("statusText");
		String address = map.get("address");
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.bluetooth_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameText);
			holder.statusView = (TextView) convertView.findViewById(R.id.statusText);
			holder.addressView = (TextView) convertView.findViewById(R.id.addressText);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(name);
		holder.statusView.setText(status);
		// 传入address则显示
		holder.addressView.setText(TextUtils.isEmpty(address) ? "" : "(" + address + ")");
		// 根据status显示不同颜色
		if ("已连接".equals(status)) {
			// Only exact matches of the two literal status strings change the color. Any other
			// status, null included, takes the default color. Every branch sets both views, so a
			// recycled row never keeps the previous row's color.
			holder.nameView.setTextColor(mContext.getResources().getColor(R.color.success_status_color));
			holder.statusView.setTextColor(mContext.getResources().getColor(R.color.success_status_color));
		} else if ("连接失败".equals(status)) {
			holder.nameView.setTextColor(mContext.getResources().getColor(R.color.fail_status_color));
			holder.statusView.setTextColor(mContext.getResources().getColor(R.color.fail_status_color));
		} else {
			holder.nameView.setTextColor(mContext.getResources().getColor(R.color.default_status_color));
			holder.statusView.setTextColor(mContext.getResources().getColor(R.color.default_status_color));
		}
		// The holder is tagged on every call, including when the view was just inflated and had no
		// tag yet. This lets the next reuse of the view read it back through getTag.
		convertView.setTag(holder);
		
		return convertView;
	}
}
