/*
 * Lists the user's formula history in a pull-to-refresh list, fetched 20 rows per page through
 * HttpUtils. Replies with key 1 are history pages: page 1 replaces the adapter and later pages
 * append to it. Tapping a row copies its fields into mTag and mFormula and shows a confirmation
 * dialog. Its OK button fetches the formula by id and xl, and the key 2 reply opens FormulaAt with
 * the formula and tag. curPage is shared by the load methods, onSuccess and onFailure, which roll
 * it back when a page is empty or fails.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.MkPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.FormulaAt;
import com.zenmerix.youneng.MyColorAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.ColorHistoryAdapter;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.FormulaModel;
import com.zenmerix.youneng.model.HistoryModel;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.HttpUtils;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.views.MyDialog;

public class ColorHistoryFm extends BaseFm implements View.OnClickListener, AdapterView.OnItemClickListener, HiHttpTool.HiRequestCallBack {

	//进度条
	private ProgressDialog mProgressDialog;
	/**
	 * Set to false after any reply has been handled.
	 */
	private boolean mIsFristLoad = true;
	//上下拉刷新控件
	private MkPullToRefreshListView mPushLv;
	//上下拉刷新适配器
	private ColorHistoryAdapter mColorHistoryAdapter;
	/**
	 * Cast in onAttach, so the host must be MyColorAt.
	 */
	private MyColorAt activity;
	private HttpUtils httpUtils;
	private MyDialog dialog;
	
	/**
	 * mId and mXl are filled by onItemClick and sent by the dialog's OK button.
	 */
	private String mId;
	private String mXl;
	private Tag mTag;
	private Formula mFormula;
	
	
	//当前页
	private int curPage = 1;
	//每页条数
	private int pSize = 20; 
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MyColorAt) activity;
		// This fragment is passed as the callback, so replies arrive in onSuccess and onFailure.
		this.httpUtils = new HttpUtils(activity, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_colorhistory, container, false);
		mPushLv = (MkPullToRefreshListView) view.findViewById(R.id.pull_refresh);
		mPushLv.setMode(PullToRefreshBase.Mode.BOTH);
		// Pulling the header reloads page 1; pulling the footer loads the next page.
		mPushLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mPushLv.isHeaderShown()) {
					// down
					loadData();
				} else if (mPushLv.isFooterShown()) {
					// up
					loadMoreData();
				}
			}
		});
		mPushLv.setOnItemClickListener(this);
		loadData();
		return view;
	}

	@Override
	public void onSuccess(final int key, final ResponseInfo<String> responseInfo) {
		// JSON is parsed off the UI thread. List changes are posted with runOnUiThread, and
		// onPostExecute ends the refresh on the UI thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				String resultStr = responseInfo.result;
				if (key == 1) {
					HistoryModel hm = mGson.fromJson(resultStr, HistoryModel.class);
					if (curPage == 1) {
						if (hm.data != null && hm.data.size() != 0) {
							mColorHistoryAdapter = new ColorHistoryAdapter(getActivity(), hm.data);
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mPushLv.setAdapter(mColorHistoryAdapter);
								}
							});
						} else {
							mColorHistoryAdapter = null;// a tap on the no-data row opens nothing
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mPushLv.setAdapter(new NoDataAdapter(getActivity(), 2));
								}
							});
						}
					} else {
						if (hm.data != null && hm.data.size() != 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mColorHistoryAdapter.mList.addAll(hm.data);// on the thread the list reads it
									mColorHistoryAdapter.notifyDataSetChanged();
								}
							});
						} else {
							// Undoes loadMoreData's increment. At curPage 3 with an empty reply,
							// curPage goes back to 2, so the next pull asks for page 3 again.
							curPage--;
							ProjectUtils.showTip(activity, "没有更多数据了");
						}
					}
				} else if (key == 2) {
					// mFormula and mTag come from the row tapped in onItemClick; the reply adds
					// cpid and xlNum before FormulaAt opens with is_mode true.
					FormulaModel fm = mGson.fromJson(resultStr, FormulaModel.class);
					mFormula.cpid = fm.data.cpid;
					mFormula.xlNum = fm.data.xlNum;
					
					Intent intent = new Intent(getActivity(), FormulaAt.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_mode", true);
					bundle.putSerializable("formula", mFormula);
					bundle.putSerializable("tag", mTag);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
				mIsFristLoad = false;
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				// Runs after either key, ending the pull animation and closing any progress
				// dialog.
				mPushLv.onRefreshComplete();
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel only closes the dialog; OK also requests the chosen formula.
		case R.id.dialog_button_cancel:
			dialog.dismiss();
			break;
		case R.id.dialog_button_ok:
			dialog.dismiss();
			
			httpUtils.getFormulaById(mId,mXl);
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // A dialog is built on every tap but only shown when history rows are listed, since the
		 // no-data state clears mColorHistoryAdapter.
		 dialog = new MyDialog(getActivity(), this, R.style.MyDialog);
		 if(mColorHistoryAdapter != null){
			 HistoryModel.Data data = (HistoryModel.Data) mColorHistoryAdapter.getItem(position);
			 if(mColorHistoryAdapter != null && data != null){
				 mId = data.formula_id;
				 mXl = data.xl;
				 mTag = new Tag();
				 mTag.brandName = data.brand_name;
				 mTag.brandId = data.brand_id;
				 mTag.colorBoardName = data.occ;
				 mTag.colorBoardId = data.skid;
				 mTag.comName = data.company_name;
				 mTag.comId = data.company_id;
				 mTag.productName = data.product_name;
				 mTag.productId = data.product_id;
				 mTag.colorStandardName = data.standard_name;
				 mTag.colorStandardId = data.standard_id;
				 mTag.colorBoardColor = data.sk_rgb;
				 
				 mFormula = new Formula();
				 mFormula.xl = data.xl;
				 mFormula.skid = data.skid;
			 }
			 dialog.show();
		 }
	}

	@Override
	public void onFailure(int key, HttpException error, String msg) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		if (key == 1 && curPage > 1)
			curPage--;// the page that failed is asked for again next time
		// Any failure replaces the list with a no-data row, even when earlier pages were already
		// shown.
		mPushLv.setAdapter(new NoDataAdapter(getActivity()));
		mPushLv.onRefreshComplete();
	}

	private void setNoDataView(int type) {
	}

	private void loadData() {
		// Every reload restarts at page 1, so onSuccess rebuilds the adapter rather than
		// appending.
		curPage = 1;
		httpUtils.getHistories(curPage,pSize);
	}

	private void loadMoreData() {
		// Incremented before the request; onSuccess or onFailure rolls it back if that page is
		// empty or fails.
		curPage++;
		httpUtils.getHistories(curPage, pSize);
	}

}
