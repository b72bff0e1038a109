/*
 * Shows a paged grid of colour boards for the chosen colour standard, fetched from the server as
 * JSON into JsColorBoard. mtGetData fills the request, and onSuccess either replaces the adapter's
 * list (isUpdate) or appends a page to it. Four header rows show the current selections held in
 * the app's shared Tag, and each row returns to the fragment for that level. Tapping a board
 * writes its name, colour and skid into the shared Tag and Formula, then opens FormulaAt.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.JsColorBoard;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.BaseSearchListFm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ColorBoardsFm extends BaseSearchListFm implements View.OnClickListener {

    /**
     * Set in onCreate, so the host activity must be a MainActivity or the cast throws.
     */
    MainActivity mMainActivity;
    JsColorBoard mJsColorBoard;
    ColorBoardAdapter mColorBoardAdapter;
    /**
     * Sent as standard_id with every request and starts empty, so it must be set before loading to
     * get one standard's boards.
     */
    public String mStandardId = "";
    FrameLayout mFrameLayout;

    /**
     * Both constructors pass a title to the base class and turn on grid layout and loading; the
     * no-argument one uses the select_colorboard title.
     */
    public ColorBoardsFm(int titleResId) {
        super(titleResId);
        isGrid = true;
        isNeedLoad = true;
    }

    public ColorBoardsFm() {
        super(R.string.select_colorboard);
        isGrid = true;
        isNeedLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The back arrow returns to the standard fragment with false, while the header rows in
        // onClick pass true.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideInput();
                ((MainActivity) getActivity()).changeFm(ColorBoardsFm.this, mMainActivity.mStandardFm, false);
            }
        });

        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);

        // Hides the select_tag header once the grid scrolls past its first item and shows it again
        // when scrolling stops at the top.
        mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (mGridView.getFirstVisiblePosition() == 0) {
                        view.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView listView, int first, int visible, int total) {
                if (first > 0 && first < total) {

                    view.findViewById(R.id.select_tag).setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
        view.findViewById(R.id.select_fm_ll1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.select_fm_ll2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.select_fm_ll3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.select_fm_ll4).setVisibility(View.VISIBLE);

        view.findViewById(R.id.select_fm_ll1).setOnClickListener(this);
        view.findViewById(R.id.select_fm_ll2).setOnClickListener(this);
        view.findViewById(R.id.select_fm_ll3).setOnClickListener(this);
        view.findViewById(R.id.select_fm_ll4).setOnClickListener(this);

        // The app-wide Tag holds the company, brand, product and standard picked earlier, and
        // these label the four header rows.
        Tag tag = mMyAp.getTag();

        ((TextView) view.findViewById(R.id.select_fm_tt1)).setText(tag.comName);
        ((TextView) view.findViewById(R.id.select_fm_tt2)).setText(tag.brandName);
        ((TextView) view.findViewById(R.id.select_fm_tt3)).setText(tag.productName);
        ((TextView) view.findViewById(R.id.select_fm_tt4)).setText(tag.colorStandardName);

        mFrameLayout = (FrameLayout) view.findViewById(R.id.main_view);

        // Returning true consumes touches on the bar itself so they never reach the grid beneath;
        // child rows with click listeners still get their clicks.
        view.findViewById(R.id.select_tag).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        load();

    }

    @Override
    protected void mtGetData(RequestParams rp, User user, EditText et_search) {

        // The url field is set here so the request built from rp goes to the colour boards
        // endpoint.
        url = "https://api.example:8087/index.php/Service/V100/colorBoards";

        rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
        rp.addBodyParameter("standard_id", mStandardId);
        // A refresh sends curPage unchanged, and loading more sends curPage + 1 without storing
        // it. With curPage "1", a pull-up asks for "2", and onSuccess only advances curPage
        // through addCurPage if page 2 has rows, so an empty page is asked for again next time.
        rp.addBodyParameter("curPage", isUpdate ? curPage : String.valueOf(Integer.parseInt(curPage) + 1));

        // The keyword is only added when the search box is not blank, so an empty box lists every
        // board of the standard.
        String keyword = et_search.getText().toString();
        if (!StringUtils.isBlank(keyword)) {
            rp.addBodyParameter("keyword", keyword);
        }

    }

    @Override
    public void onSuccess(int key, ResponseInfo<String> responseInfo) {
        super.onSuccess(key, responseInfo);

        String resultStr = responseInfo.result;
        mJsColorBoard = mMyAp.getGson().fromJson(resultStr, JsColorBoard.class);
        mFrameLayout.setVisibility(View.VISIBLE);
        if (isUpdate) {
            // The first refresh builds the adapter, which turns a null list into an empty one;
            // later refreshes keep it and refill its list.
            if (mColorBoardAdapter == null) {
                mColorBoardAdapter = new ColorBoardAdapter(mJsColorBoard.data, getActivity());
            } else {
                mColorBoardAdapter.mList.clear();
                if (mJsColorBoard.data != null) {// no data: the no-data row below
                    mColorBoardAdapter.mList.addAll(mJsColorBoard.data);
                }
            }

            // The adapter is detached first, then the runnable attaches either the 3-column board
            // grid or a single-column no-data row with a tip.
            mGridView.setAdapter(null);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mJsColorBoard.data != null && mJsColorBoard.data.size() != 0) {
                        mGridView.setNumColumns(3);
                        mGridView.setVerticalSpacing(10);
                        mGridView.setHorizontalSpacing(10);
                        mGridView.setPadding(10, 10, 10, 10);
                        mGridView.setAdapter(mColorBoardAdapter);
                    } else {
                        ProjectUtils.showTip(getActivity(), mMainActivity.getResources()
                                .getString(R.string.network_no_search));
                        mGridView.setNumColumns(1);
                        mGridView.setVerticalSpacing(0);
                        mGridView.setHorizontalSpacing(0);
                        mGridView.setPadding(0, 0, 0, 0);
                        NoDataAdapter adapter = new NoDataAdapter(getActivity());
                        adapter.setType(2);
                        mGridView.setAdapter(adapter);
                    }
                }
            });
        } else {
            // Appending needs mColorBoardAdapter, which exists only after a refresh reply. An
            // empty or null page leaves both curPage and the list unchanged.
            if (mJsColorBoard.data != null && mJsColorBoard.data.size() != 0) {
                addCurPage();
                mColorBoardAdapter.mList.addAll(mJsColorBoard.data);
                mColorBoardAdapter.notifyDataSetChanged();
            }
        }
        // Ends the pull animation after both refresh and append.
        mPullToRefreshGridView.onRefreshComplete();

    }

    /**
     * Grid rows come from ColorBoardAdapter, which onSuccess sets on mGridView directly.
     */
    @Override
    protected View initiItemView(int position, View convertView, ViewGroup parent, HashMap<String, String> info) {

        return null;
    }

    /**
     * Each header row hides the keyboard and switches to its level's fragment: main (company),
     * brand, product or standard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_fm_ll1:
            hideInput();
            mMainActivity.changeFm(ColorBoardsFm.this, mMainActivity.mMainFm, true);
            break;
        // 品牌名称
        case R.id.select_fm_ll2:
            hideInput();
            mMainActivity.changeFm(ColorBoardsFm.this, mMainActivity.mBrandFm, true);
            break;
        // 产品名称
        case R.id.select_fm_ll3:
            hideInput();
            mMainActivity.changeFm(ColorBoardsFm.this, mMainActivity.mProductFm, true);
            break;
        case R.id.select_fm_ll4:
            hideInput();
            mMainActivity.changeFm(ColorBoardsFm.this, mMainActivity.mStandardFm, true);
            break;
        }
    }

    /**
     * Lists JsColorBoard.Data entries. mList is public because onSuccess clears, refills and
     * appends to it directly.
     */
    public class ColorBoardAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        protected Activity mActivity;
        public List<JsColorBoard.Data> mList;

        public ColorBoardAdapter(List<JsColorBoard.Data> list, Activity mActivity) {

            this.mList = list;
            // A null list becomes an empty LinkedList, so getCount, clear and addAll still work
            // when the first reply has no data.
            if (list == null) {
                mList = new LinkedList<JsColorBoard.Data>();
            }
            this.mInflater = LayoutInflater.from(mActivity);
            this.mActivity = mActivity;

        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return mList != null ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            // New row views are inflated once and their child views cached in a Holder; recycled
            // views reuse the cached Holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_layout_color_boards_gird, null);
                holder = new Holder();
                holder.tvName = ((TextView) convertView.findViewById(R.id.textView1));
                holder.ivPic = ((ImageView) convertView.findViewById(R.id.iv_left_main));
                holder.viewParent = convertView.findViewById(R.id.rt);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final JsColorBoard.Data data = mList.get(position);

            holder.tvName.setText(data.occ);
            // rgb16 is expected as hex digits without '#', e.g. "FF8800" becomes "#FF8800" before
            // Color.parseColor.
            holder.viewParent.setBackgroundColor(Color.parseColor("#" + data.rgb16));

            // The listener is set again on every bind so a recycled view always refers to the data
            // of its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    hideInput();
                    // The modified Tag and Formula are passed back through setTag and setFornula
                    // before FormulaAt starts, so it reads the chosen skid.
                    Tag tag = mMyAp.getTag();
                    tag.colorBoardName = data.occ;
                    tag.colorBoardColor = data.rgb16;
                    tag.colorBoardId = data.skid;
                    mMyAp.setTag(tag);
                    Formula formula = mMyAp.getFornula();
                    formula.skid = data.skid;
                    mMyAp.setFornula(formula);
                    startActivity(new Intent(getActivity(), FormulaAt.class));
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three child views of a board row so getView skips findViewById on recycled views.
     */
    private class Holder {
        ImageView ivPic;
        TextView tvName;
        View viewParent;
    }
}
