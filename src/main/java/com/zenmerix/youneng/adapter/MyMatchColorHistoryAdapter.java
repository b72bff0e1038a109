/*
 * Adapts a list of colorant beans to rows, each with a colored dot, a name and an amount. Row
 * views are reused through a ViewHolder stored as the view's tag.
 */
package com.zenmerix.youneng.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.bean.MyMacthColorHistoryBean;

import java.util.List;

public class MyMatchColorHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<MyMacthColorHistoryBean> mList;

    public MyMatchColorHistoryAdapter(Context context, List<MyMacthColorHistoryBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;

    }

    public class ViewHolder {
        /**
         * These package-private fields are looked up once per inflated view and reused on later
         * binds.
         */
        TextView tv_Point, tv_Name, tv_Ml;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated without a parent, so the root element's layout_ attributes are not applied.
            view = mInflater.inflate(R.layout.list_item_my_match_color_history_ptaste, null, false);
            holder = new ViewHolder();

            holder.tv_Point = (TextView) view.findViewById(R.id.tv_Point);
            holder.tv_Name = (TextView) view.findViewById(R.id.tv_Name);
            holder.tv_Ml = (TextView) view.findViewById(R.id.tv_Ml);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The dot's background must be a GradientDrawable, or the cast throws. ItemPointBgColor is
        // passed straight to setColor as the color value.
        GradientDrawable bgShapeDrawable = (GradientDrawable) holder.tv_Point.getBackground();
        bgShapeDrawable.setColor(mList.get(i).ItemPointBgColor);

        holder.tv_Name.setText(mList.get(i).ItemName);
        holder.tv_Ml.setText(mList.get(i).ItemMl);

        // Tagging on every call, after binding, keeps the holder reachable when this view comes
        // back for reuse.
        view.setTag(holder);
        return view;
    }
}
