/*
 * Binds saved formulas to rows of one of two kinds: company, brand, product, standard and color
 * with a swatch, or barrel size and count. Both kinds end with one sub-row per colorant entry and
 * the last-used time. Each row view caches its views in a ListItemView tag. Every bind sets the
 * visibility of both groups explicitly, then empties the colorant container and rebuilds it from
 * data.sjs.
 */
package com.zenmerix.youneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.MyFormulaModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyFormulaAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor. getCount and setview read it directly, so callers
     * change the list and then notify the adapter.
     */
    public List<MyFormulaModel.Data> mList;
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

    public MyFormulaAdapter(Context context, List<MyFormulaModel.Data> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        // Kept for inflating the colorant sub-rows inside setview.
        mContext = context;

    }

    /**
     * Pairs each value view with its label view (the ...Text fields), so a whole line can be
     * hidden or shown together.
     */
    public final class ListItemView {
        public TextView tvHiscompanyText;
        public TextView tvHiscompany;

        public TextView tvHisbrandText;
        public TextView tvHisbrand;

        public TextView tvHisproductText;
        public TextView tvHisproduct;

        public TextView tvHismarkText;
        public TextView tvHismark;

        public TextView tvHiscolorText;
        public TextView tvHiscolor;

        public TextView tvColorCircle;

        public TextView tvBarrelStandardText;
        public TextView tvBarrelStandard;

        public TextView tvBarrelNumText;
        public TextView tvBarrelNum;

        public TextView tvHistime;

        public LinearLayout sjLayout;
    }

    /**
     * Delegates to setview, which reuses convertView when one is given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setview(position, convertView, parent);
    }

    private View setview(int position, View view, ViewGroup viewgroup) {
        ListItemView listItemView;
        if (view == null) {
            listItemView = new ListItemView();
            view = mInflater.inflate(R.layout.my_formula_item, viewgroup, false);
            listItemView.tvHiscompanyText = (TextView) view.findViewById(R.id.textView1);
            listItemView.tvHiscompany = (TextView) view.findViewById(R.id.tv_hiscompany);
            listItemView.tvHisbrandText = (TextView) view.findViewById(R.id.textView3);
            listItemView.tvHisbrand = (TextView) view.findViewById(R.id.tv_hisbrand);
            listItemView.tvHisproductText = (TextView) view.findViewById(R.id.tv_buckets_num);
            listItemView.tvHisproduct = (TextView) view.findViewById(R.id.tv_hisproduct);
            listItemView.tvHismarkText = (TextView) view.findViewById(R.id.textView7);
            listItemView.tvHismark = (TextView) view.findViewById(R.id.tv_hismark);
            listItemView.tvHiscolorText = (TextView) view.findViewById(R.id.textView9);
            listItemView.tvHiscolor = (TextView) view.findViewById(R.id.tv_hiscolor);
            listItemView.tvColorCircle = (TextView) view.findViewById(R.id.tv_color_circle);
            listItemView.tvBarrelStandardText = (TextView) view.findViewById(R.id.barrelStandardText);
            listItemView.tvBarrelStandard = (TextView) view.findViewById(R.id.barrelStandard);

            listItemView.tvBarrelNumText = (TextView) view.findViewById(R.id.barrelNumText);
            listItemView.tvBarrelNum = (TextView) view.findViewById(R.id.barrelNum);

            listItemView.tvHistime = (TextView) view.findViewById(R.id.tv_histime);

            // This container receives one inflated sub-row per colorant entry.
            listItemView.sjLayout = (LinearLayout) view.findViewById(R.id.sjLayout);
            view.setTag(listItemView);
        } else {
            listItemView = (ListItemView) view.getTag();
        }

        // The check below calls equals on company_id, so a null company_id throws
        // NullPointerException.
        MyFormulaModel.Data data = mList.get(position);

        // company_id "0" marks a formula without company data; show barrel info instead. A recycled
        // row may come from the other kind, so the views of this kind are shown again.
        if (!data.company_id.equals("0")) {
            listItemView.tvHiscompany.setVisibility(View.VISIBLE);
            listItemView.tvHiscompanyText.setVisibility(View.VISIBLE);
            listItemView.tvHisbrand.setVisibility(View.VISIBLE);
            listItemView.tvHisbrandText.setVisibility(View.VISIBLE);
            listItemView.tvHisproduct.setVisibility(View.VISIBLE);
            listItemView.tvHisproductText.setVisibility(View.VISIBLE);
            listItemView.tvHismark.setVisibility(View.VISIBLE);
            listItemView.tvHismarkText.setVisibility(View.VISIBLE);
            listItemView.tvHiscolor.setVisibility(View.VISIBLE);
            listItemView.tvHiscolorText.setVisibility(View.VISIBLE);
            listItemView.tvColorCircle.setVisibility(View.VISIBLE);
            listItemView.tvHiscompany.setText(data.company_name);
            listItemView.tvHisbrand.setText(data.brand_name);
            listItemView.tvHisproduct.setText(data.product_name);
            listItemView.tvHismark.setText(data.standard_name);
            listItemView.tvHiscolor.setText(data.occ);

            GradientDrawable colorCircleDrawable = (GradientDrawable) listItemView.tvColorCircle.getBackground();
            // sk_rgb is expected as hex digits without '#'. A null value becomes "#null", and it
            // or any malformed value makes Color.parseColor throw IllegalArgumentException.
            colorCircleDrawable.setColor(Color.parseColor("#" + data.sk_rgb));

            // The barrel lines are hidden here because a recycled row may still show them from a
            // barrel-kind formula.
            listItemView.tvBarrelStandardText.setVisibility(View.GONE);
            listItemView.tvBarrelStandard.setVisibility(View.GONE);

            listItemView.tvBarrelNumText.setVisibility(View.GONE);
            listItemView.tvBarrelNum.setVisibility(View.GONE);

        } else {
            listItemView.tvHiscompany.setVisibility(View.GONE);
            listItemView.tvHiscompanyText.setVisibility(View.GONE);
            listItemView.tvHisbrand.setVisibility(View.GONE);
            listItemView.tvHisbrandText.setVisibility(View.GONE);
            listItemView.tvHisproduct.setVisibility(View.GONE);
            listItemView.tvHisproductText.setVisibility(View.GONE);
            listItemView.tvHismark.setVisibility(View.GONE);
            listItemView.tvHismarkText.setVisibility(View.GONE);
            listItemView.tvHiscolor.setVisibility(View.GONE);
            listItemView.tvHiscolorText.setVisibility(View.GONE);
            listItemView.tvColorCircle.setVisibility(View.GONE);

            listItemView.tvBarrelStandardText.setVisibility(View.VISIBLE);
            listItemView.tvBarrelStandard.setVisibility(View.VISIBLE);
            listItemView.tvBarrelNumText.setVisibility(View.VISIBLE);
            listItemView.tvBarrelNum.setVisibility(View.VISIBLE);
            // The barrel size gets a unit suffix, so "500" displays as "500ml". The count below is
            // shown without one.
            listItemView.tvBarrelStandard.setText(data.barrel_standard + "ml");

            listItemView.tvBarrelNum.setText(data.barrel_num);

        }

        // A recycled row still holds the previous formula's sub-rows, so the container is cleared
        // before adding this formula's entries. Without this, entries would pile up with each
        // scroll.
        listItemView.sjLayout.removeAllViews();

        // A null sjs list throws here. An empty list leaves the container empty, which hides
        // nothing else in the row.
        for (int i = 0; i < data.sjs.size(); i++) {
            // A new sub-row view is inflated for each entry on every bind; sub-rows are never
            // recycled.
            LayoutInflater colorInflater = LayoutInflater.from(mContext);
            // Inflated without a parent, so the sub-row root's layout_ attributes are dropped and
            // addView applies the container's default params.
            View colorView = colorInflater.inflate(R.layout.list_item_my_match_color_history_ptaste, null);

            TextView colorCircleTextView = (TextView) colorView.findViewById(R.id.tv_Point);
            TextView colorNameTextView = (TextView) colorView.findViewById(R.id.tv_Name);
            TextView colorValueTextView = (TextView) colorView.findViewById(R.id.tv_Ml);

            GradientDrawable colorCircleDrawable = (GradientDrawable) colorCircleTextView.getBackground();
            // Each entry's color is hex digits that get a leading '#', and a malformed value
            // throws IllegalArgumentException.
            colorCircleDrawable.setColor(Color.parseColor("#" + data.sjs.get(i).color));

            colorNameTextView.setText(data.sjs.get(i).name);

            String set = data.sjs.get(i).set;
            // set must parse as a float, or NumberFormatException is thrown. A positive extra is
            // appended, e.g. value "12" and set "3" display "12(+3)ml". A set of "0" or less shows
            // only the value, with no ml suffix.
            float fset = Float.valueOf(set);
            if (fset > 0) {
                colorValueTextView.setText(data.sjs.get(i).value + "(+" + data.sjs.get(i).set + ")ml");
            } else {
                colorValueTextView.setText(data.sjs.get(i).value);
            }

            listItemView.sjLayout.addView(colorView);
        }

        // last_time is in seconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // last_time goes through the same seconds-to-milliseconds step as above, e.g. "60" becomes
        // 60000 ms. A non-numeric value throws NumberFormatException.
        long lcc_time = Long.valueOf(data.last_time);
        String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        listItemView.tvHistime.setText(re_StrTime);
        return view;
    }

}
