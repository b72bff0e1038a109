/*
 * Abstract search screen fragment: a search box above a pull-to-refresh list or grid, whose rows
 * come from a subclass and whose data is requested by posting to url through HiHttpTool, with this
 * fragment as the callback. onCreate builds the adapter and helpers, onCreateView picks the list
 * or grid layout from isGrid and wires the refresh listeners, and onViewCreated runs setLoad.
 * Pull-down and searchMsg reset paging to page "1" with isUpdate true, while pull-up keeps curPage
 * with isUpdate false. Each then runs load, accessServer, the subclass's mtGetData and sendPost.
 * Subclasses supply mtGetData, initiItemView and url, and onFailure ends the refresh and shows a
 * NoDataAdapter.
 */
package com.zenmerix.youneng.views;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.MkPullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.MyColorAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.BitmapHelp;
import com.zenmerix.youneng.utils.BitmapHelper;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.JqAdapter;
import com.zenmerix.youneng.utils.ProjectUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The lint check is suppressed because the only constructor takes the title resource id rather
 * than having no arguments.
 */
@SuppressLint("ValidFragment")
public abstract class BaseSearchListFm extends Fragment implements HiHttpTool.HiRequestCallBack{
    /**
     * Request key handed to sendPost for every request this class sends.
     */
    private static final int GET_DATA = 1;
    protected HiHttpTool mHiHttpTool;
    /**
     * Chooses the grid layout in onCreateView and is read again in searchMsg and onFailure, so a
     * subclass must set it before the view is created and keep it unchanged afterwards.
     */
    protected boolean isGrid = false;
    /**
     * Set true on pull-down and search and false on pull-up; this class only writes it, leaving
     * subclasses to tell a fresh page from an appended one.
     */
    protected boolean isUpdate = true;
    /**
     * Page number kept as a decimal string; it is reset to "1" on pull-down and search and raised
     * only by addCurPage, so a pull-up requests the same page unless addCurPage ran in between.
     */
    protected String curPage = "1";
    protected JqAdapter mJqAdapter;
    private Thread mCheckInputingThread;
    protected EmptyTipView mEmptyTipview;
    protected int titleNameId = 0;
    protected String dataTag = "";
    /**
     * Endpoint posted to by accessServer; it starts empty, so setUrl must be called before the
     * first load.
     */
    protected String url = "";

    protected ListView mListView;
    protected GridView mGridView;
    protected PullToRefreshListView mPullToRefreshListView;
    protected MkPullToRefreshGridView mPullToRefreshGridView;

    protected LayoutInflater mInflater;
    private boolean isInputing = false;
    /**
     * Whether the next request shows the loading dialog; load passes it on once and then clears
     * it, so only the first request after it is set shows the dialog.
     */
    protected boolean isNeedLoad = false;

    /**
     * Static, so every instance shares one BitmapUtils and each onCreate replaces it.
     */
    protected static BitmapUtils mBitmapUtils;

    protected MyAp mMyAp;

    protected EditText mEtSearch;
    protected ImageView mIvSearch;

    protected ImageView mIvBack;

    protected ActionBar mActionBar;

    private String preContent = "";

    public boolean mIsFirstLoad = true;

    /**
     * id is a string resource id that is later given to the title TextView.
     */
    public BaseSearchListFm(int id) {
        this.titleNameId = id;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBitmapUtils = BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
        BitmapHelper.setBitMap(mBitmapUtils, 0);
        mInflater = LayoutInflater.from(getActivity());
        mMyAp = (MyAp) getActivity().getApplication();
        mHiHttpTool = mMyAp.getHiHttpTool(getActivity());

        // The adapter must exist here because onCreateView attaches it to the list or grid.
        initiAdapter();

        mEmptyTipview = new EmptyTipView(getActivity());
    }

    private void initiAdapter() {
        // Starts with no data; each row is built by the subclass from the HashMap at that position
        // in the adapter's items.
        mJqAdapter = new JqAdapter(null, getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                HashMap<String, String> item = items.get(position);
                return initiItemView(position, convertView, parent, item);

            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = null;
        if (!isGrid){
            layout = inflater.inflate(R.layout.base_search_lsit, null);

            mEtSearch = (EditText) layout.findViewById(R.id.et_search);
            mIvSearch = (ImageView) layout.findViewById(R.id.iv_search);
            mPullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pull_refresh);

            mPullToRefreshListView.setScrollingWhileRefreshingEnabled(false);

            // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads with the
            // current page.
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView = mPullToRefreshListView.getRefreshableView();

            mListView.setAdapter(mJqAdapter);

            // Copies isNeedLoad into the tool; accessServer overwrites the flag again on every
            // request.
            mHiHttpTool.mIsShowLoading = isNeedLoad;
            //listview setOnRefreshListener

            mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    isUpdate = true;
                    curPage = "1";
                    refreshView.setRefreshing();
                    load();


                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    // curPage is left as is here, so the page requested is whatever addCurPage
                    // last set.
                    isUpdate = false;
                    refreshView.setRefreshing();
                    load();

                }

            });

        }else{
            layout = inflater.inflate(R.layout.base_search_grid, null);

            mEtSearch = (EditText) layout.findViewById(R.id.et_search);
            mIvSearch = (ImageView) layout.findViewById(R.id.iv_search);
            mPullToRefreshGridView = (MkPullToRefreshGridView) layout.findViewById(R.id.pull_refresh);

            mPullToRefreshGridView.setScrollingWhileRefreshingEnabled(false);

            mPullToRefreshGridView.setShowViewWhileRefreshing(true);
            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
            mGridView = mPullToRefreshGridView.getRefreshableView();
            // The grid adapter starts with one empty map row before it is attached; setLoad adds
            // another and then calls clear(true).
            mJqAdapter.addItem2Begin(new HashMap<String, String>(), false);
            mGridView.setAdapter(mJqAdapter);

            mHiHttpTool.mIsShowLoading = isNeedLoad;

            //gridview setOnRefreshListener
            mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                    isUpdate = true;
                    curPage = "1";
                    refreshView.setRefreshing();
                    load();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                    isUpdate = false;
                    refreshView.setRefreshing();
                    load();
                }

            });
        }

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        // setText(int) resolves titleNameId as a string resource, so the constructor's id must
        // name one or a Resources.NotFoundException is thrown.
        tvTitle.setText(titleNameId);

        ImageView ivRight = (ImageView) layout.findViewById(R.id.iv_right);
        ivRight.setImageResource(R.drawable.icon_history);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // History opens MyColorAt only when a user object exists and the access token is
                // neither null nor empty; otherwise accountExpire is shown with the token_expire
                // text.
                User user = mMyAp.getUser_2();
                String accessTokenStr = mMyAp.getAccessToken();
                if (accessTokenStr == null || accessTokenStr.equals("") || user == null){
                    ProjectUtils.accountExpire(getActivity() , getResources().getString(R.string.token_expire));
                } else {
                    startActivity(new Intent(getActivity() , MyColorAt.class));
                }
            }
        });

        mIvBack = (ImageView) layout.findViewById(R.id.iv_back);

        mIvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchMsg();
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                // Enter, or the soft keyboard's action key (no event), triggers a search.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchMsg();
                    flag = true;
                }
                return flag;
            }
        });
        return layout;
    }

    /**
     * Hides the keyboard, then resets paging, clears the view and loads; the query reaches the
     * request only through mtGetData, which receives mEtSearch.
     */
    public void searchMsg() {

        hideInput();

        String search = mEtSearch.getText().toString();
        // runOnUiThread runs the block at once when already on the UI thread and posts it there
        // otherwise, so searchMsg may be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpdate = true;
                curPage = "1";

                // Only the view that matches isGrid was created, so the other field stays null.
                if (mPullToRefreshListView != null) {
                    mPullToRefreshListView.setRefreshing();
                }
                if (mPullToRefreshGridView != null) {
                    mPullToRefreshGridView.setRefreshing();
                }
                // Detaching the adapter removes the old results from the screen while the new
                // request runs.
                if (!isGrid) {
                    mListView.setAdapter(null);
                }else{
                    mGridView.setAdapter(null);
                }
                load();
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

             // setLoad runs here because it needs the pull-to-refresh view that onCreateView just
             // created.
             setLoad();
    }

    // 首次加载
    public void setLoad() {

            // On first display the visible header enters its refreshing state and the adapter is
            // then cleared.
            mJqAdapter.addItem2Begin(new HashMap<String, String>(), false);
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setRefreshing();
            }
            if (mPullToRefreshGridView != null) {
                mPullToRefreshGridView.setRefreshing();
            }

                mJqAdapter.clear(true);

        /**
         * 清空之后线程启动.
         */
        if (mCheckInputingThread != null && !mCheckInputingThread.isAlive()) {
            mCheckInputingThread.start();
        }
    }


    @Override
    public void onDestroy() {

        // Signals the input-checking thread, if one was set, to stop when the fragment is
        // destroyed.
        if (mCheckInputingThread != null) {
            mCheckInputingThread.interrupt();
        }

        super.onDestroy();
    }

    protected void load() {
        accessServer(isNeedLoad);
        isNeedLoad = false;
    }


    public void accessServer(boolean isLoad) {

        // A fresh RequestParams is built on each call; mtGetData fills it, here with a null user
        // and the search box, before it is posted to url with key GET_DATA and this fragment as
        // the callback.
        RequestParams params = new RequestParams();
        mtGetData(params, null, mEtSearch);

        // 是否显示加载框
        mHiHttpTool.mIsShowLoading = isLoad;
        mHiHttpTool.sendPost(GET_DATA, params, url, this);
    }

    /**
     * Subclass hook that adds its request fields to params; accessServer always passes null for
     * user.
     */
    protected abstract void mtGetData(RequestParams params, User user, EditText et_query);

    /**
     * Does nothing here, so a subclass that shows results must override it.
     */
    @Override
    public void onSuccess(int key, ResponseInfo<String> responseInfo) {
    }

    private class LoadDataTask extends AsyncTask<String, Void, Void> {

        String errorMsg = "";
        List<HashMap<String, String>> list;

        @Override
        protected Void doInBackground(String... params) {



            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Restores both pull directions and ends whichever refresh header exists, as onFailure
            // does.
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mPullToRefreshListView.onRefreshComplete();
            }
            if (mPullToRefreshGridView != null) {
                mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                mPullToRefreshGridView.onRefreshComplete();
            }
        }

    }

    /**
     * Builds the row view for one item; it is called from the adapter's getView with the HashMap
     * at that position.
     */
    protected abstract View initiItemView(int position, View convertView, ViewGroup parent,
                                          HashMap<String, String> item);

    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public void onFailure(int key, HttpException error, String msg) {

        // Ends the refresh on whichever view exists and restores both pull directions before
        // swapping in the no-data view.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mPullToRefreshListView.onRefreshComplete();
        }
        if (mPullToRefreshGridView != null) {
            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
            mPullToRefreshGridView.onRefreshComplete();
        }

        if (!isGrid){
            mListView.setAdapter(new NoDataAdapter(getActivity()));
        }else{
            // The grid drops to one column so the no-data view spans the full width.
            mGridView.setNumColumns(1);
            mGridView.setAdapter(new NoDataAdapter(getActivity()));
        }
    }



    public String getDataTag() {
        return dataTag;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Read on each accessServer call, so a change takes effect with the next load.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Raises the page by one, e.g. "3" becomes "4"; null is left as is, and a non-numeric string
     * throws NumberFormatException from parseInt.
     */
    protected void addCurPage() {

        if (curPage != null) {
            int curPageInt = Integer.parseInt(curPage);
            curPage = String.valueOf(curPageInt + 1);
        }
    }



    /**
     * Hides the soft keyboard using the window's decor view token; does nothing when the fragment
     * is not attached or no input service is returned.
     */
    protected void hideInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow()
                        .getDecorView().getWindowToken(), 0);
            }
        }
    }

    protected void hideSelecTag() {
    }
}
