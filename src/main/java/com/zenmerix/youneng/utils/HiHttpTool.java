/*
 * Wraps an xUtils HttpUtils client to POST form requests for an Activity, show a loading dialog
 * while they run, and screen each JSON reply before the caller sees it. sendPost shows the dialog
 * on the UI thread and issues the POST from an AsyncTask. On a reply it dismisses the dialog,
 * parses the body into BaseModel and acts on its code; only code 200 reaches the
 * HiRequestCallBack. On transport failure it shows a no-network tip, can swap a pull-to-refresh
 * list to a no-data adapter, and forwards the error. The Activity, Gson and dialog field are
 * shared by every request made through one instance.
 */
package com.zenmerix.youneng.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.BaseModel;

public class HiHttpTool {

    private Activity mActivity;

    private Gson mGson;

    private ProgressDialog mProgressDialog;

    private MyAp myAp;

    private boolean isOpenNetErrorCheck = true;

    /**
     * Public so callers can switch the dialog off; when false, sendPost shows no dialog and a
     * failed request also resets the R.id.pull_refresh list to NoDataAdapter.
     */
    public boolean mIsShowLoading = true;

    private com.lidroid.xutils.HttpUtils mHttpUtils;

    /**
     * The Activity's Application must be a MyAp, since the cast supplies the shared Gson used to
     * parse every reply.
     */
    public HiHttpTool(Activity activity) {
        mHttpUtils = new com.lidroid.xutils.HttpUtils();
        this.mActivity = activity;
        myAp = (MyAp) activity.getApplication();
        this.mGson = myAp.getGson();
    }

    /**
     * key is passed back unchanged to hiRequestCallBack so one callback can tell requests apart;
     * hiRequestCallBack may be null, in which case replies are still screened and tips shown but
     * nothing else is notified.
     */
    public void sendPost(final int key, final RequestParams params, final String url, final HiRequestCallBack hiRequestCallBack) {
        if (mIsShowLoading) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stored in the field so the success and failure handlers can dismiss this
                    // same dialog.
                    mProgressDialog = ProgressDialog.show(mActivity, null,
                            mActivity.getString(R.string.loading_content));
                }
            }
            );
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                mHttpUtils.send(HttpRequest.HttpMethod.POST, url,
                        params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                        // A reply whose code is not 200 is handled here and never reaches
                        // hiRequestCallBack, so the caller receives neither onSuccess nor
                        // onFailure for it.
                        BaseModel baseModel = mGson
                                .fromJson(responseInfo.result, BaseModel.class);
                        if (baseModel.code == 401) {
                            ProjectUtils.checkTokenExpire(mActivity, baseModel.msg);
                        } else if (baseModel.code == 400) {
                            ProjectUtils.showTip(mActivity, baseModel.msg);
                        } else if (baseModel.code == 402) {
                            ProjectUtils.accountExpire(mActivity,baseModel.msg);
                        } else if (baseModel.code == 201) {
                            ProjectUtils.showTip(mActivity,baseModel.msg);
                        } else if(baseModel.code == 202){
                            ProjectUtils.showTip(mActivity,baseModel.msg);
                            // Exact class match: if the current screen is MainActivity its left
                            // menu is driven directly, otherwise a new MainActivity is started
                            // with targetFmName set to ColorStateFm.
                            if (mActivity.getClass() == MainActivity.class) {
                                ((MainActivity) mActivity).mLeftMenuFm.clickColorTube();
                            } else {
                                Intent intent = new Intent(mActivity, MainActivity.class);
                                intent.putExtra("targetFmName", "ColorStateFm");
                                mActivity.startActivity(intent);
                            }
                        }else if (baseModel.code == 200){
                            if (hiRequestCallBack != null) {
                                hiRequestCallBack.onSuccess(key, responseInfo);
                            }
                        } else {
                            ProjectUtils.showTip(mActivity,mActivity.getResources()
                                    .getString(R.string.unknow_error));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        });
                        // Only requests made without the dialog get the list fallback; the view is
                        // looked up in the current Activity and skipped when its layout has no
                        // R.id.pull_refresh.
                        if (!mIsShowLoading){
                            PullToRefreshAdapterViewBase pullToRefreshView = (PullToRefreshAdapterViewBase)
                                    mActivity.findViewById(R.id.pull_refresh);
                            if (pullToRefreshView != null){
                                NoDataAdapter noDataAdapter = new NoDataAdapter(mActivity);
                                pullToRefreshView.setAdapter(noDataAdapter);
                                pullToRefreshView.setScrollingWhileRefreshingEnabled(false);
                                pullToRefreshView.setShowViewWhileRefreshing(true);
                            }
                        }
                        ProjectUtils.showTip(mActivity,mActivity.getResources().getString(R.string.no_network));
                        if (hiRequestCallBack != null) {
                            hiRequestCallBack.onFailure(key, error, msg);
                        }
                    }

                });
                return null;
            }
        }.execute();
    }

    public boolean isOpenNetErrorCheck() {
        return isOpenNetErrorCheck;
    }

    public void setOpenNetErrorCheck(boolean isOpenNetErrorCheck) {
        this.isOpenNetErrorCheck = isOpenNetErrorCheck;
    }

    /**
     * Receives only code-200 replies and transport failures; key is the value given to sendPost.
     */
    public interface HiRequestCallBack {

        public void onSuccess(int key, ResponseInfo<String> responseInfo);

        public void onFailure(int key, HttpException error, String msg);
    }

    /**
     * Replaces the Activity that later replies use for dialogs, tips, navigation and the
     * pull-to-refresh lookup.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Exposes the underlying xUtils client, shared by all requests from this instance.
     */
    public com.lidroid.xutils.HttpUtils getHttpUtils() {
        return mHttpUtils;
    }

}
