/*
 * Dialog for fine-tuning a formula's amounts before it is used. onCreate turns each
 * FormulaModel.Sj into a string map in mStringList, holding the row's amount (yl scaled by mNum),
 * its colour and code, and a zero increment. The inner CustomAdapter renders those maps, and its
 * plus and minus buttons edit the increment in place in steps of 0.1. mStringList is the state
 * shared by the adapter and the OK button, which posts it in a confirm_adjust event on the default
 * EventBus. The cancel button posts tip_close_box and closes the dialog.
 */
package com.zenmerix.youneng.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.FormulaModel;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustFormulaDialog extends Dialog implements
        android.view.View.OnClickListener {
    private ListView mList;
    public CustomAdapter mCustomAdapter;
    private ProgressDialog mProgressDialog;
    private MyAp mMyAp;
    private Button mButton1, mButton2;
    private FormulaAt mActivity;
    private String mNum;
    private List<FormulaModel.Sj> mData = new ArrayList<>();
    /**
     * Keeps at most two decimal places for amounts, e.g. 1.2345 is shown as 1.23.
     */
    private DecimalFormat df = new DecimalFormat("#.##");
    private DecimalFormat dfOne = new DecimalFormat("#.#");

    /**
     * mNum and every Sj.yl must parse as numbers, since onCreate multiplies them with
     * Float.valueOf; the list is only read once onCreate runs.
     */
    public AdjustFormulaDialog(FormulaAt activity, int theme,
                               List<FormulaModel.Sj> mData, String mNum) {
        super(activity, theme);
        mActivity = activity;
        this.mData = mData;
        this.mNum = mNum;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * One map per row, with the keys name, curValue, value, color, curSet, set and code; it is
     * filled in onCreate and is what the adapter shows and the OK button sends.
     */
    public List<Map<String, String>> mStringList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主意：findviewById一定要在setContentView执行之后
        setContentView(R.layout.dialog_layout_custom1);
        mButton1 = (Button) findViewById(R.id.dialog_custom1_button_cancel);
        mButton2 = (Button) findViewById(R.id.dialog_custom1_button_ok);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mMyAp = (MyAp) mActivity.getApplication();
        for (int i = 0; i < mData.size(); i++) {
            Map<String, String> temp = new HashMap<>();
            temp.put("name", mData.get(i).dh);
            // The row's amount is yl times mNum, e.g. yl "1.5" and mNum "3" give "4.5"; text that
            // does not parse throws NumberFormatException here.
            temp.put("curValue", df.format(Float.valueOf(mData.get(i).yl) * Float.valueOf(mNum)));
            // value starts equal to curValue and set equal to curSet; the adapter only updates
            // curSet.
            temp.put("value", df.format(Float.valueOf(mData.get(i).yl) * Float.valueOf(mNum)));
            // rgb is stored without a leading '#', which getView adds before parsing.
            temp.put("color", mData.get(i).rgb);
            temp.put("curSet", "0");
            temp.put("set", "0");
            temp.put("code", mData.get(i).device_num);
            mStringList.add(temp);
        }
        mList = (ListView) findViewById(R.id.lv_custom);
        mCustomAdapter = new CustomAdapter(mActivity);
        mList.setAdapter(mCustomAdapter);
    }

    public class CustomAdapter extends BaseAdapter {

        protected LayoutInflater mInflater;

        public CustomAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ListItemView listItemView;
            // New rows are inflated and their child views cached in a ListItemView tag; recycled
            // rows reuse the holder from that tag.
            if (convertView == null) {
                listItemView = new ListItemView();
                // 获取list_item布局文件的视图
                convertView = mInflater.inflate(R.layout.list_item_custom_layout, parent, false);

                listItemView.tvCustomColor = (TextView) convertView.findViewById(R.id.tv_item_custom_color);
                listItemView.tvCustomName = (TextView) convertView.findViewById(R.id.tv_item_custom_name);
                listItemView.tvCustomValue = (TextView) convertView.findViewById(R.id.tv_item_custom_value);
                listItemView.ivCustomMinus = (ImageView) convertView.findViewById(R.id.iv_custom_minus);
                listItemView.ivCustomPlus = (ImageView) convertView.findViewById(R.id.iv_custom_plus);

                convertView.setTag(listItemView);
            } else {

                listItemView = (ListItemView) convertView.getTag();
            }
            // Captured once per bind and reused by both button handlers, since they change only
            // curSet and not curValue.
            final String curValueText = df.format(Float.valueOf(mStringList.get(position).get("curValue")));
            listItemView.tvCustomName
                    .setText(mStringList.get(position).get("name"));
            // The swatch background must be a GradientDrawable or this cast throws; its fill is
            // reset on every bind, so a recycled row does not keep the previous colour.
            GradientDrawable bgShapeDrawable = (GradientDrawable) listItemView.tvCustomColor.getBackground();
            bgShapeDrawable.setColor(Color.parseColor("#"+mStringList.get(position).get("color")));
            listItemView.tvCustomValue
                    .setText(df.format(Float.valueOf(mStringList.get(position).get("curValue"))) + "(+" + mStringList.get(position).get("curSet") + ")");
            // Listeners are replaced on every bind, so a recycled row acts on its new position.
            listItemView.ivCustomPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float curSet = Float.valueOf(mStringList.get(position).get("curSet"));

                    // Rounding HALF_UP to one decimal before and after adding 0.1 keeps the stored
                    // increment on tenths despite float error: from "0", one press stores "0.1"
                    // and ten presses store "1.0".
                    BigDecimal b = new BigDecimal(curSet);
                    curSet = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    curSet += 0.1;
                    b = new BigDecimal(curSet);
                    curSet = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                    mStringList.get(position).put("curSet", String.valueOf(curSet));
                    listItemView.tvCustomValue
                            .setText(curValueText + "(+" + mStringList.get(position).get("curSet") + ")");
                }
            });
            listItemView.ivCustomMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float curSet = Float.valueOf(mStringList.get(position).get("curSet"));

                    BigDecimal b = new BigDecimal(curSet);
                    curSet = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    // The increment does not go below zero; at zero nothing is subtracted, but the
                    // stored text still becomes "0.0" through String.valueOf.
                    if (curSet > 0) {
                        curSet -= 0.1;
                        b = new BigDecimal(curSet);
                        curSet = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                    mStringList.get(position).put("curSet", String.valueOf(curSet));
                    listItemView.tvCustomValue
                            .setText(curValueText + "(+" + mStringList.get(position).get("curSet") + ")");
                }
            });
            return convertView;
        }


        /**
         * Holds a row's child views so getView looks them up once per inflated row.
         */
        public final class ListItemView { // 自定义控件集合
            public TextView tvCustomColor;
            public TextView tvCustomValue;
            public TextView tvCustomName;
            public ImageView ivCustomMinus;
            public ImageView ivCustomPlus;
        }

    }


    @Override
    public void onClick(View v) {
        int mTargetId = v.getId();
        EventModel mEventModel = new EventModel();
        switch (mTargetId) {
            // Notifies listeners with tip_close_box and then closes this dialog.
            case R.id.dialog_custom1_button_cancel: // 关闭复配下单提醒框
                mEventModel.setAction("tip_close_box");
                EventBus.getDefault().post(mEventModel);
                this.dismiss();
                break;
            // OK does not dismiss the dialog; it only posts the rows with their curSet increments
            // for a subscriber to act on.
            case R.id.dialog_custom1_button_ok: // 开始复配
                mEventModel.setAction("confirm_adjust");
                mEventModel.setSjList(mStringList);
                EventBus.getDefault().post(mEventModel);
                break;
            default:
                break;
        }
    }

}
