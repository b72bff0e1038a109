/*
 * Shows a pull-to-refresh list of paint buckets with their current and maximum volume, lets the
 * user select buckets, and acts on the selection for wash and add-paste requests. Device info is
 * fetched through HttpUtils, whose callbacks onSuccess and onFailure either rebuild the list
 * adapter or swap in an empty-state adapter. Selection lives in two shared structures, mState (one
 * flag per row position) and mDh (the selected Data items), which the select-all button, row
 * toggles and EventBus actions all read and write. Adding paste goes from showAddCapacityDialog to
 * addCapacity to a server reply with key 18, which triggers a fresh device-info fetch.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.Constant;
import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.StateModel;
import com.zenmerix.youneng.model.StateModel.Data;
import com.zenmerix.youneng.utils.DeviceUtils;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.HttpUtils;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.views.ColorTubeToolbarDialog;
import com.zenmerix.youneng.views.MyDialog12;
import com.zenmerix.youneng.views.MyDialog3;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles header clicks itself and receives HTTP results keyed by request number, where key 16
 * carries the bucket list and key 18 confirms added paste.
 */
public class ColorTubeFm extends BaseFm implements View.OnClickListener ,HiHttpTool.HiRequestCallBack{

    private ImageView more;
    /**
     * Rebuilt on every key 16 response, and again whenever the view is recreated after data has
     * loaded.
     */
    private ColorTubeAdapter mColorStateAdapter;
    private HttpUtils httpUtils;
    private ProgressDialog mProgressDialog;
    /**
     * True while the select-all label shows its all-selected text; deselecting any single row sets
     * it back to false.
     */
    private Boolean mIsSelectAll = false;
    /**
     * Set by the first key 16 response; after that onCreateView reuses mList instead of fetching
     * again.
     */
    private Boolean mIsLoaded = false;

    private TextView mSelectall;

    /**
     * Amount in ml added per bucket in fixed mode, taken from the picker; in fill mode the add
     * paths overwrite it with maxCapacity minus capacity of the bucket being checked.
     */
    public  float mAddml = 0;
    private boolean isFill = true;//是否是加满添加，默认是加满
    /**
     * Selected bucket items, in the order they were selected, that the wash and add actions
     * operate on.
     */
    public List<Data> mDh = new ArrayList<Data>();
    /**
     * One selection flag per row, read by list position in getView; the adapter constructor
     * appends to it, so the key 16 path clears it first to keep flag i matched to row i.
     */
    public ArrayList<Boolean> mState = new ArrayList<Boolean>();

    private Boolean mIsSingle = false;

    private PullToRefreshListView mPushLv;
    /**
     * Bucket list from the latest key 16 response; stays null until then, which the select-all
     * handler checks before touching it.
     */
    private List<Data> mList;
    private int mPos;

    private DecimalFormat df = new  DecimalFormat("#.##");
    private DeviceUtils deviceUtils;
	private boolean isFromFormulaAt = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_color_tube, container, false);
        mPushLv = (PullToRefreshListView) view.findViewById(R.id.lv_colorstate);
        // Only pulling down from the top of the list starts a refresh.
        mPushLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //刷新监听
        mPushLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The pull indicator is closed later, by FinishRefresh on success or directly by
                // onFailure.
                httpUtils.getDeviceInfo();
                mIsSelectAll = false;
                mSelectall.setText(getResources()
                        .getString(R.string.text_selectall));

            }
        });

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(getResources().getString(
                R.string.colorstate_title));
        ImageView back = (ImageView) view.findViewById(R.id.iv_back);
        back.setImageResource(R.drawable.icon_menu);
        back.setOnClickListener(this);
        more = (ImageView) view.findViewById(R.id.iv_right);
        more.setImageResource(R.drawable.icon_more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);

        mSelectall = (TextView) view.findViewById(R.id.tv_selectall);
        mSelectall.setOnClickListener(this);

        // Shows the select-all button again when the user drags the list back toward the top; e.g.
        // the first visible row going from 5 to 3 shows it, while going from 3 to 5 changes
        // nothing.
        mPushLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;
            private boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only finger-driven scrolling sets the flag, so fling momentum and idle states do
                // not reveal the button.
                if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                }
                else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if(scrollFlag) {
                    if(firstVisibleItem > lastVisibleItemPosition){
                    }
                    if(firstVisibleItem < lastVisibleItemPosition){
                        mSelectall.setVisibility(View.VISIBLE);
                    }
                    if(firstVisibleItem != lastVisibleItemPosition){
                        lastVisibleItemPosition = firstVisibleItem;
                    }
                }
            }
        });


        // httpUtils is created in onAttach, which runs before onCreateView, so it is ready here; a
        // recreated view with loaded data rebuilds the adapter from mList without a network call.
        if (!mIsLoaded) {
            httpUtils.getDeviceInfo();
        } else if (mIsLoaded) {
            mColorStateAdapter = new ColorTubeAdapter(getActivity(), mList, false);
            mColorStateAdapter.notifyDataSetChanged();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPushLv.setAdapter(mColorStateAdapter);
                }
            });
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is both the HTTP callback target and an EventBus subscriber, so
        // onEventMainThread can receive actions from this point on.
        httpUtils = new HttpUtils(activity,this);
        deviceUtils = new DeviceUtils(activity);
        EventBus.getDefault().register(this);

    }

    /***
     * HTTP请求成功
     */
    @Override
    public void onSuccess(final int key,
                          final ResponseInfo<String> responseInfo) {
        // The JSON reply is parsed off the main thread; every view change is posted back with
        // runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                String resultStr;
                resultStr = responseInfo.result;
                final StateModel stateModel = mMyAp.getGson().fromJson(
                        resultStr, StateModel.class);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful reply re-enables the two buttons that onFailure disables.
                        mSelectall.setClickable(true);
                        more.setClickable(true);
                    }
                });

                // A key 16 response replaces the list and resets all selection state, on the main
                // thread that draws them. A key 18 response (paste added) triggers a fresh
                // device-info fetch, which comes back as key 16.
                switch (key) {
                    case 16:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mState and mDh are emptied before the new adapter is built
                                // because its constructor appends one false flag per item, e.g. 6
                                // buckets leave mState with exactly 6 entries.
                                mList = stateModel.data;
                                mState.clear();
                                if (mDh != null) {
                                    mDh.clear();
                                }
                                mColorStateAdapter = new ColorTubeAdapter(getActivity(), mList, false);
                                mColorStateAdapter.notifyDataSetChanged();
                                mPushLv.setAdapter(mColorStateAdapter);
                                mIsLoaded = true;
                                // Closes the pull-to-refresh indicator once the new adapter is
                                // set.
                                new FinishRefresh().execute();
                                mSelectall.setText(getResources()
                                        .getString(R.string.text_selectall));
                            }
                        });
                        break;
                    case 17:


                        break;
                    case 18:
                        ProjectUtils.showTip(getActivity(), "色桶色浆添加成功");
                        httpUtils.getDeviceInfo();
                        break;
                }

                return null;
            }
        }.execute();

    }

    /***
     * HTTP请求失败
     */
    @Override
    public void onFailure(int key, HttpException error, String msg) {
        // Any failed request disables select-all and the menu until the next success, drops the
        // progress dialog, and leaves mList as it was while the list shows NoDataAdapter.
        mSelectall.setClickable(false);
        more.setClickable(false);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mPushLv.onRefreshComplete();
        // Clears the inner ListView's adapter before the empty-state adapter is attached.
        mPushLv.getRefreshableView().setAdapter(null);
        mPushLv.setAdapter(new NoDataAdapter(getActivity()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selectall:
                // Does nothing until the first list arrives. Each tap flips between all and none;
                // e.g. with 4 buckets the first tap sets four true flags and copies all 4 items
                // into mDh, the next sets four false flags and empties mDh.
                if (mList != null) {
                    if (mIsSelectAll == false) {
                        mState.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            mState.add(true);
                        }
                        // Redraws every row so each select icon matches its new flag in mState.
                        mColorStateAdapter.notifyDataSetChanged();
                        mIsSelectAll = true;
                        mSelectall.setText(getResources()
                                .getString(R.string.text_selectall2));
                        mDh.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            mDh.add(mList.get(i));
                        }
                    } else {
                        mState.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            mState.add(false);
                        }
                        mColorStateAdapter.notifyDataSetChanged();
                        mIsSelectAll = false;
                        mSelectall.setText(getResources()
                                .getString(R.string.text_selectall));
                        for (int i = 0; i < mList.size(); i++) {
                            mDh.clear();
                        }
                    }
                }
                break;
            case R.id.iv_back:
            	((MainActivity) getActivity()).toggle();
                break;
            case R.id.iv_right:
                // Opens the toolbar dialog as a full-width bottom sheet with no padding and a
                // slide animation.
                ColorTubeToolbarDialog dialog = new ColorTubeToolbarDialog(
                        getActivity(), R.style.MyDialog);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.downdialog);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
                window.setAttributes(lp);

                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread by its method-name convention; a null action is
     * ignored and "runAllOk" has no effect here.
     */
    public void onEventMainThread(EventModel eventModel) {
        if (eventModel.getAction() == null) {

        } else if (eventModel.getAction() == "wash") {
            // Each selected bucket becomes one step map holding its code and washStep, in mDh
            // order, e.g. two selected buckets give a list of two maps.
            List<HashMap<String, String>> steps=new ArrayList<HashMap<String, String>>();
            if (mDh.size() > 0) {

                for (int i = 0; i < mDh.size(); i++) {
                    HashMap<String, String> stepMap=new HashMap<String, String>();
                    stepMap.put("code",mDh.get(i).code);
                    stepMap.put("step", mDh.get(i).washStep);
                    steps.add(stepMap);
                }
                deviceUtils.startMatchColor(steps, new DeviceUtils.DeviceRunFinishListener() {
                    @Override
                    public void runFinish() {
                        // The finish callback can arrive after the fragment has left its activity;
                        // the null check then skips the tip and the wash log.
                        if(getActivity()!=null){
                            if(mProgressDialog!=null){
                                mProgressDialog.dismiss();
                            }
                            ProjectUtils.showTip(getActivity(), "清洗完成");
                            //生成清洗记录
                            httpUtils.saveClearLog(mDh);

                        }
                    }
                });
            } else {
                // With nothing selected, MyDialog3 is shown and no wash starts.
                Dialog dialog = new MyDialog3(getActivity(), R.style.MyDialog);
                dialog.show();
            }
        } else if (eventModel.getAction() == "addCapacity") {
            if (mDh.size() > 0) {
                showAddCapacityDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The map holds each bucket's current capacity, and addCapacity derives
                        // the amounts. In fixed mode one overflowing bucket cancels the whole
                        // request, e.g. capacity 1800, max 2000 and 300 added gives 2100, so a tip
                        // shows and nothing is sent for any bucket.
                        HashMap<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < mDh.size(); i++) {
                            // Every bucket is checked against its own maxCapacity.
                            float maxCapacity = Float.valueOf(mDh.get(i).maxCapacity);
                            float curCapacity = Float.valueOf(mDh.get(i).capacity);

                            if (!isFill) {
                                Float total = mAddml + curCapacity;
                                if (total > maxCapacity) {
                                    ProjectUtils.showTip(getActivity(), "添加失败，超出了最大容量范围");
                                    return;
                                }
                            } else {
                                // This value is not what gets sent in fill mode: addCapacity
                                // recomputes each bucket's amount from its own maxCapacity and
                                // capacity.
                                mAddml = maxCapacity - curCapacity;
                            }
                            map.put(mDh.get(i).code, mDh.get(i).capacity);
                        }
                        addCapacity(map);
                    }
                });
            } else {
                Dialog dialog = new MyDialog3(getActivity(), R.style.MyDialog);
                dialog.show();
            }
        } else if (eventModel.getAction() == "runAllOk") {

        }

    }

    /**
     * 显示下拉滚轮选择添加量
     * @param listener
     */
    private void showAddCapacityDialog(final DialogInterface.OnClickListener listener) {
        // The picker starts at index 0 and its listener fires only on change, so confirming
        // without moving the wheel means fill; mAddml keeps its last value until the wheel moves.
        isFill = true;//默认选择加满
        // Index 0 holds -1 as the fill marker and the rest run from 100 to 1900 ml in steps of
        // 100, twenty entries, so picker index i maps straight to valueData[i] and nameData[i].
        final int[] valueData=new int[]
                {-1, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900};
        String[] nameData = new String[valueData.length];
        for (int i = 0; i < valueData.length; i++) {
            if (i==0) {
                nameData[i]="加满";
            }else{
                nameData[i] = valueData[i] + "ML";
            }
        }

        // E.g. turning the wheel to index 3 sets isFill false and mAddml to 300.
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setDisplayedValues(nameData);
        picker.setMinValue(0);
        picker.setMaxValue(nameData.length-1);
        picker.setValue(0);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newValue) {
                if (valueData[newValue]==-1) {
                    isFill = true;
                }else{
                    isFill = false;
                    mAddml = valueData[newValue];
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        frameLayout.setPadding(50, 0, 50, 0);

        // Cancel closes the dialog with no effect; confirm runs the caller's listener, which reads
        // isFill and mAddml as the wheel left them.
        new AlertDialog.Builder(getActivity())
                .setTitle("请选择添加容量")
                .setView(frameLayout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", listener).show();
    }

    /**
     * 添加色浆
     * @param curCapacities
     */
    private void addCapacity(HashMap<String, String> curCapacities) {
        // The input maps bucket code to current capacity; addMap maps the same code to the amount
        // to add, as a string.
        Iterator iter = curCapacities.entrySet().iterator();
        HashMap<String, String> addMap = new HashMap<String, String>();

        // Starts from the first bucket's max, so mList must be non-empty; each code then takes the
        // max of its matching bucket, and a code not found in mList keeps the previous value.
        float maxCapacity=Float.valueOf(mList.get(0).maxCapacity);
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object code = entry.getKey();
            // Each bucket is filled up to its own maxCapacity.
            for (StateModel.Data bucket : mList) {
                if (bucket.code.equals(code)) maxCapacity = Float.valueOf(bucket.maxCapacity);
            }
            // Fill example: capacity "800" and max "2000" send "1200.0"; fixed mode with 300 sends
            // "300.0" for every bucket in the map.
            float capacity = Float.valueOf(entry.getValue().toString());
            float addCapacity = Float.valueOf(mAddml);
            if(isFill) {
                addMap.put(code.toString(), (maxCapacity - capacity) + "");
            } else {
                addMap.put(code.toString(), addCapacity + "");
            }
        }
        try {
            // isFill is passed along so the request can tell fill mode from a fixed amount.
            // The success tip waits for the server's reply (key 18).
            httpUtils.addCapacity(addMap, isFill);
        } catch (JSONException e) {

            // A JSONException raised while building the request is reported only through this tip.
            ProjectUtils.showTip(getActivity(), "数据格式错误");
        }
    }

    /**
     * Its background step is empty, so onPostExecute closes the pull indicator on the main thread
     * in a later pass.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            mPushLv.onRefreshComplete();
        }
    }
    /**
     * Row adapter over mAdapterList that shares mState, mDh, mIsSelectAll and mSelectall with the
     * fragment.
     */
    public class ColorTubeAdapter extends BaseAdapter {

        protected Context mContext;
        protected LayoutInflater mInflater;
        public List<Data> mAdapterList;

        /**
         * Appends one copy of state to the fragment's mState for each item without clearing it
         * first; list must not be null.
         */
        public ColorTubeAdapter(Context context, List<Data> list, Boolean state) {
            mAdapterList = list;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < mAdapterList.size(); i++) {
                mState.add(state);
            }
        }

        public int getCount() {
            return mAdapterList.size();
        }

        public Object getItem(int position) {
            return mAdapterList.get(position);
        }

        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return setview(position, convertView, parent);
        }

        private View setview(final int position, View convertView,
                             ViewGroup parent) {
            // Rows are recycled: the holder is stored in the view's tag on inflate and read back
            // on reuse.
            ListItemView view;
            // 自定义视图
            if (convertView == null) {
                view = new ListItemView();

                // 获取list_item布局文件的视图
                convertView = mInflater.inflate(R.layout.list_item_color_tube,
                        parent, false);
                view.tvStatEnum = (TextView) convertView
                        .findViewById(R.id.tv_statenum);
                view.tvStateMl = (TextView) convertView
                        .findViewById(R.id.tv_stateml);
                view.ivStateWarn = (ImageView) convertView
                        .findViewById(R.id.iv_statewarn);
                view.ivStateSelect = (ImageView) convertView
                        .findViewById(R.id.iv_stateselect);
                view.pbStateAll = (ProgressBar) convertView
                        .findViewById(R.id.pb_stateall);
                view.ivStateAdd = (ImageView) convertView
                        .findViewById(R.id.iv_stateadd);
                convertView.setTag(view);
            } else {
                view = (ListItemView) convertView.getTag();
            }

            final Data data = mAdapterList.get(position);

            // At or below the serious threshold the warning icon shows and opens MyDialog12 with
            // the bucket's dh; above it the icon is hidden, and a recycled row keeps its old
            // listener while hidden.
            if (Double.parseDouble(data.capacity)<=Constant.SJ_CAPACITY_SERIOUS_WARNING) {
                view.ivStateWarn.setVisibility(View.VISIBLE);
                view.ivStateWarn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						   MyDialog12 dialog12 = new MyDialog12(getActivity(), R.style.MyDialog,data.dh+getActivity().getResources().getString(R.string.dialog12_text));
		                    dialog12.show();
					}
				});
            } else if (Double.parseDouble(data.capacity)>Constant.SJ_CAPACITY_SERIOUS_WARNING&&Double.parseDouble(data.capacity)<=Constant.SJ_CAPACITY_WARNING){
                view.ivStateWarn.setVisibility(View.INVISIBLE);
            } else if (Double.parseDouble(data.capacity)>Constant.SJ_CAPACITY_WARNING) {
                view.ivStateWarn.setVisibility(View.INVISIBLE);
            }

            // Requires mState to hold an entry for this position, which the constructor's appends
            // provide.
            if (mState.get(position) == true) {
                view.ivStateSelect
                        .setImageResource(R.drawable.color_tube_select_on);
            } else {
                view.ivStateSelect
                        .setImageResource(R.drawable.color_tube_select_off);
            }
            final ListItemView view2 = view;
            // Updates the icon, flag and mDh directly without notifyDataSetChanged; deselecting
            // resets the label only if it showed all-selected, and selecting clears mIsSelectAll
            // but leaves the label.
            view.ivStateSelect.setOnClickListener(new View.OnClickListener() {
                // 每个item元素的中的checkbox多选框事件监听
                @Override
                public void onClick(View v) {
                    if (mState.get(position) == false) {
                        view2.ivStateSelect
                                .setImageResource(R.drawable.color_tube_select_on);
                        mState.set(position, true);
                        mDh.add(data);
                        mIsSelectAll = false;
                    } else {
                        view2.ivStateSelect
                                .setImageResource(R.drawable.color_tube_select_off);
                        mState.set(position, false);
                        mDh.remove(data);
                        if (mIsSelectAll == true) {
                            mSelectall.setText(getResources()
                                    .getString(R.string.text_selectall));
                        }
                        mIsSelectAll = false;
                    }
                }
            });
            // The layer list is fetched again on every bind so each row's progress layer can be
            // replaced.
            LayerDrawable layerDrawable = (LayerDrawable) (getResources().getDrawable(R.drawable.color_tube_progress_bar_layer_list));

            // mutate: each row gets its own colour, not one shared by every bar of this shape
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(
                    R.drawable.color_tube_progress_bar_shape).mutate();
            // data.rgb is a hex colour without the leading hash, e.g. "FF0000" gives red.
            int color = Color.parseColor("#"+data.rgb);
            gradientDrawable.setColor(color);
            // Horizontal scale 1 with left gravity makes the progress level clip the coloured bar
            // from the left edge.
            layerDrawable.setDrawableByLayerId(android.R.id.progress, new ScaleDrawable(gradientDrawable,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL, 1f, 0f));
            view.pbStateAll.setProgressDrawable(layerDrawable);
            Double capacity = Double.parseDouble(data.capacity);
            // E.g. capacity 500 gives 25 and 2000 gives 100; intValue drops the fraction, so 333
            // gives 16.
            Double capacityPer = (capacity / 2000) * 100;
            view.pbStateAll.setProgress(capacityPer.intValue());
            view.tvStatEnum.setText(data.dh);
            // Shows current over max, e.g. "500ml/2000ml".
            view.tvStateMl.setText(data.capacity + "ml/"+data.maxCapacity+"ml");

            view.ivStateAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plus button opens the same picker for this one bucket, whether or not it
                    // is selected.
                    showAddCapacityDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A single-bucket fill uses this bucket's own maxCapacity to get the
                            // amount, and the overflow check below compares against it too.
                            if(isFill){
                                mAddml = Float.valueOf(data.maxCapacity) - Float.valueOf(data.capacity);
                            }
                            // In fill mode total equals this bucket's maxCapacity, so it never fails.
                            Float total = Float.valueOf(data.capacity) + Float.valueOf(mAddml);
                            if (total > Float.valueOf(data.maxCapacity)) {
                                ProjectUtils.showTip(getActivity(), "添加失败，超出了最大容量范围");
                            }else{
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Sends this bucket's current capacity; addCapacity turns it into
                                // the amount to add.
                                map.put(data.code, data.capacity);
                                addCapacity(map);
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Row view holder that keeps findViewById off the recycled path.
         */
        public final class ListItemView {
            public TextView tvStatEnum;// 色桶代号
            public TextView tvStateMl;// 现有色浆状态
            public ImageView ivStateWarn;
            public ImageView ivStateSelect;// 选择
            public ProgressBar pbStateAll;
            public ImageView ivStateAdd;// 加色桶
        }
    }

	/**
	 * Chooses where back() returns to.
	 */
	public void setFromFormulaAt(boolean isFromFormulaAt) {
		this.isFromFormulaAt = isFromFormulaAt;
	}

	/**
	 * Returns to FormulaAt when the screen was opened from there; otherwise calls exit on the
	 * hosting MainActivity.
	 */
	public void back() {
		
		if(isFromFormulaAt){
			Intent intent = new Intent(getActivity(),FormulaAt.class);
			getActivity().startActivity(intent);
		}else{
			((MainActivity) getActivity()).exit();
		}
	}


}
