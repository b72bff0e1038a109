/*
 * Binds history records to rows that show company, brand, product, standard, color code, a color
 * swatch and a formatted time. Each row view is inflated once and its views are cached in a
 * ListItemView tag. Every later call refills those views from the record at the given position.
 */
package com.zenmerix.youneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.HistoryModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ColorHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor. getCount and setview read it directly, so it must
     * not be null.
     */
    public List<HistoryModel.Data> mList;
    private Context mContext;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    public ColorHistoryAdapter(Context context, List<HistoryModel.Data> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Cached in the row's tag so findViewById runs only once per inflated view.
     */
    public final class ListItemView {
        public TextView tvHiscompany;
        public TextView tvHisbrand;
        public TextView tvHisproduct;
        public TextView tvHismark;
        public TextView tvHiscolor;
        public TextView tvColorCircle;
        public TextView tvHistime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setview(position, convertView, parent);
    }

    private View setview(int position, View view, ViewGroup viewgroup) {
        ListItemView listItemView;
        if (view == null) {
            listItemView = new ListItemView();
            // Passing the parent with attachToRoot false keeps the layout params declared on the
            // row's root element.
            view = mInflater.inflate(R.layout.list_item_2_layout, viewgroup, false);
            listItemView.tvHiscompany = (TextView) view.findViewById(R.id.tv_hiscompany);
            listItemView.tvHisbrand = (TextView) view.findViewById(R.id.tv_hisbrand);
            listItemView.tvHisproduct = (TextView) view.findViewById(R.id.tv_hisproduct);
            listItemView.tvHismark = (TextView) view.findViewById(R.id.tv_hismark);
            listItemView.tvHiscolor = (TextView) view.findViewById(R.id.tv_hiscolor);
            listItemView.tvColorCircle = (TextView) view.findViewById(R.id.tv_color_circle);
            listItemView.tvHistime = (TextView) view.findViewById(R.id.tv_histime);
            view.setTag(listItemView);
        } else {
            listItemView = (ListItemView) view.getTag();
        }

        HistoryModel.Data data = mList.get(position);

        listItemView.tvHiscompany.setText(data.company_name);
        listItemView.tvHisbrand.setText(data.brand_name);
        listItemView.tvHisproduct.setText(data.product_name);
        listItemView.tvHismark.setText(data.standard_name);
        listItemView.tvHiscolor.setText(data.occ);

        // The swatch's background must be a GradientDrawable in the layout, or this cast throws
        // ClassCastException.
        GradientDrawable colorCircleDrawable = (GradientDrawable) listItemView.tvColorCircle.getBackground();
        // A null sk_rgb gives a black swatch. Otherwise the hex digits get a leading '#', so
        // "FF8800" becomes #FF8800. A malformed value makes Color.parseColor throw
        // IllegalArgumentException.
        if (data.sk_rgb == null) {
            colorCircleDrawable.setColor(Color.BLACK);
        } else
            colorCircleDrawable.setColor(Color.parseColor("#" + data.sk_rgb));

        // time is in seconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Long.valueOf throws NumberFormatException for a non-numeric time. Multiplying seconds by
        // 1000 gives the milliseconds Date expects, e.g. "90" becomes 90000 ms.
        long lcc_time = Long.valueOf(data.time);
        String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        listItemView.tvHistime.setText(re_StrTime);
        return view;
    }

}
