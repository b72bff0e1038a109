/*
 * Fills a list or grid with exactly one row holding a tip text, so a screen can show an
 * empty-result or failed-request message in place of its items.
 */
package com.zenmerix.youneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerix.youneng.R;

/**
 * 只有一行提示的适配器：type 2 为没有找到数据，其他为网络连接失败。
 */
public class NoDataAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stays 0 with the one-argument constructor, which shows the network-failure text; a setType
     * change shows only when the row is next built.
     */
    private int mType;

    public NoDataAdapter(Context context) {
        mContext = context;
    }

    public NoDataAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nodata_layout_3, parent, false);
        ((TextView) view.findViewById(R.id.tv_tip))
                .setText(mType == 2 ? R.string.nodata_not_found : R.string.nodata_net_fail);
        return view;
    }
}
