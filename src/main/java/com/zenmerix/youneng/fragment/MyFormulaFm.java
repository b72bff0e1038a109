/*
 * Paged list of the user's saved color formulas that, after confirmation, sends the selected
 * formula to the device for color matching. Pull-down reloads page 1 and pull-up requests the next
 * page; HttpUtils reports results to onSuccess by request key, and each reply is parsed on a
 * background task. Picking a row stores its formula and paste list, and OK on the confirm dialog
 * sends the paste names to checkSjByArray. A key 16 reply supplies bucket states; if every
 * required amount fits, an EventBus event leads to getSteps, whose key 2 reply becomes per-code
 * step counts for DeviceUtils. When the device finishes, the formula's last-used time and a clear
 * log are sent through httpUtils.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.MkPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.Constant;
import com.zenmerix.youneng.MyColorAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.MyFormulaAdapter;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.MyFormulaModel;
import com.zenmerix.youneng.model.StateModel;
import com.zenmerix.youneng.model.StepModel;
import com.zenmerix.youneng.utils.DeviceUtils;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.HttpUtils;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.views.AlertNotEnoughDialog;
import com.zenmerix.youneng.views.TipCloseBoxDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFormulaFm extends BaseFm implements View.OnClickListener,
		AdapterView.OnItemClickListener, HiHttpTool.HiRequestCallBack {

	/**
	 * Confirm dialog rebuilt on each row click; onClick dismisses it whichever button was pressed.
	 */
	private AlertDoDialog alertDialog;
	private MkPullToRefreshListView mPushLv;
	private MyFormulaAdapter mMyFormulaAdapter;

	private ProgressDialog mProgressDialog;
	private HttpUtils httpUtils;
	/**
	 * curPage is the last page requested: loadData sets it to 1, loadMoreData increments it, and
	 * an empty or failed later page steps it back.
	 */
	private int curPage = 1, // 分页的当前页
			pSize = 20;
	private MyColorAt activity;
	private DeviceUtils deviceUtils;
	private StepModel sm;
	/**
	 * Formula picked in onItemClick; its id is sent once the device run finishes.
	 */
	private MyFormulaModel.Data formulaData;
	/**
	 * Rounds needed amounts to at most two decimals, e.g. value 1.2 plus set 0.35 formats as 1.55.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * Bucket states from the latest key 16 reply; read by checkSjIsEnough and passed to
	 * saveClearLog.
	 */
	private List<StateModel.Data> sjState;
	/**
	 * Pastes of the picked formula; onClick, checkSjIsEnough, getSteps and the key 2 branch all
	 * read it, so a row must have been picked first.
	 */
	private List<MyFormulaModel.Data.Sj> sjs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MyColorAt) activity;
		httpUtils = new HttpUtils(activity, this);
		deviceUtils = new DeviceUtils(activity);
		// Subscription lasts from attach to detach, matching the unregister in onDetach.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_colorhistory,
				container, false);

		mPushLv = (MkPullToRefreshListView) contentView
				.findViewById(R.id.pull_refresh);
		// BOTH enables pull-down and pull-up; the listener tells them apart by which loading
		// indicator is visible.
		mPushLv.setMode(PullToRefreshBase.Mode.BOTH);
		mPushLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mPushLv.isHeaderShown()) {
					loadData();
				} else if (mPushLv.isFooterShown()) {
					loadMoreData();
				}
			}
		});
		mPushLv.setOnItemClickListener(this);
		// Each view creation starts again from page 1.
		loadData();
		return contentView;
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void onSuccess(final int key, final ResponseInfo<String> responseInfo) {
		// Parsing runs off the UI thread, so adapter and list changes are posted back with
		// runOnUiThread; onPostExecute ends the refresh animation and hides any progress dialog
		// for every key.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String resultStr = responseInfo.result;
				if (key == 1) {
					MyFormulaModel mfm = mGson.fromJson(resultStr,
							MyFormulaModel.class);
					// Page 1 replaces the adapter, using NoDataAdapter when the reply is empty;
					// later pages append to the existing adapter, and an empty later page undoes
					// the increment so the next pull-up asks for the same page.
					if (curPage == 1) {
						if (mfm.data == null || mfm.data.size() == 0) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPushLv.setAdapter(new NoDataAdapter(
											getActivity(), 2));
								}
							});
							
							return null;
						}
						mMyFormulaAdapter = new MyFormulaAdapter(activity,
								mfm.data);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mPushLv.setAdapter(mMyFormulaAdapter);
							}
						});
					} else {
						if (mfm.data == null || mfm.data.size() == 0) {
							curPage--;
							ProjectUtils.showTip(activity, "没有更多数据了");
							return null;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyFormulaAdapter.mList.addAll(mfm.data);// on the thread the list reads it
								mMyFormulaAdapter.notifyDataSetChanged();
							}
						});
					}
				} else if (key == 2) {
					sm = mGson.fromJson(resultStr, StepModel.class);

					List<HashMap<String, String>> stepList = new ArrayList<HashMap<String, String>>();
					// For each paste, the step entry with the same code gets the paste's set
					// amount scaled by Constant.ADJUST_STEP and truncated to int added to it;
					// taking 100 as that factor for the example, step 400 and set 0.5 give 450. A
					// paste with no matching code adds no entry.
					for (int i = 0; i < sjs.size(); i++) {
						HashMap<String, String> stepMap = new HashMap<String, String>();
						for (int j = 0; j < sm.data.size(); j++) {
							String sjsCode = sjs.get(i).code;
							String smCode = sm.data.get(j).code;
							if (sjsCode.equals(smCode)) {
								int stepNum = Integer.valueOf(sm.data.get(j).step);
								int setStep = (int) (Float.valueOf(sjs.get(i).set) * Constant.ADJUST_STEP);
								String totalStep = "" + (stepNum + setStep);
								stepMap.put("code", sjs.get(i).code);
								stepMap.put("step", totalStep);
								stepList.add(stepMap);
							}
						}
					}
					// The completion callback updates the formula's last-used time, saves the
					// clear log from sjState and shows TipCloseBoxDialog on the UI thread.
					deviceUtils.startMatchColor(stepList, new DeviceUtils.DeviceRunFinishListener() {
								@Override
								public void runFinish() {
									ProjectUtils.showTip(getActivity(), "配色完成");
									httpUtils.updateMyFormulaLastTime(formulaData.id);
									httpUtils.saveClearLog(sjState);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TipCloseBoxDialog tipDialog = new TipCloseBoxDialog(
													getActivity(),
													R.style.MyDialog);												
											tipDialog.show();
										}
									});
								}
							});
				} else if (key == 9) {
					// A key 9 reply only triggers a device-info request.
					httpUtils.getDeviceInfo();
				} else if (key == 16) {
					StateModel stateModel = mGson.fromJson(resultStr, StateModel.class);
					sjState = stateModel.data;
					// Matching continues only when no paste exceeds its bucket capacity;
					// onEventMainThread receives this event and calls getSteps.
					boolean isEnough = checkSjIsEnough();
					if (isEnough) {
						EventModel em = new EventModel();
						em.setAction("getSteps");
						EventBus.getDefault().post(em);
					}
				} else if (key == 20) {
					// Key 20 reloads the list from page 1.
					loadData();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mPushLv.onRefreshComplete();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

			};
		}.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_button_ok:
			// Only OK sends the paste names for checking; cancel just reaches the dismiss below.
			String[] dhs = new String[sjs.size()];
			for (int i = 0; i < sjs.size(); i++) {
				dhs[i] = sjs.get(i).name;
			}
			httpUtils.checkSjByArray(dhs);
			break;

		default:
			break;
		}
		alertDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// The dialog is built even without an adapter, but shown only when the adapter and the
		// item exist.
		alertDialog = new AlertDoDialog(getActivity(), this,
				"是否要配色？确定后将开始配色", R.style.MyDialog);
		if (mMyFormulaAdapter != null) {
			MyFormulaModel.Data obj = (MyFormulaModel.Data) mMyFormulaAdapter
					.getItem(position);
			formulaData = obj;
			if (mMyFormulaAdapter != null && obj != null) {
				sjs = obj.sjs;
				alertDialog.show();
			}
		}
	}

	@Override
	public void onFailure(int code, HttpException error, String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Only key 1 list requests adjust the page; any failure replaces the list with the no-data
		// adapter and ends the refresh.
		if (code == 1 && curPage > 1) {
			curPage--;// the page that failed is asked for again next time
		}
		mPushLv.setAdapter(new NoDataAdapter(getActivity()));
		mPushLv.onRefreshComplete();

	}

	private void setNoDataView(int type) {
	}

	/**
	 * 下拉刷新
	 */
	private void loadData() {
		curPage = 1;
		httpUtils.getMyFormula(curPage, pSize);
	}

	/**
	 * 上啦加载更多
	 */
	private void loadMoreData() {
		curPage++;
		httpUtils.getMyFormula(curPage, pSize);
	}

	/**
	 * Two-button confirm dialog; both buttons route to the listener passed in, which tells them
	 * apart by view id.
	 */
	class AlertDoDialog extends Dialog {
		private View.OnClickListener listener;
		private String tip;

		public AlertDoDialog(Context context,
				View.OnClickListener listener, String tip,
				int theme) {
			super(context, theme);
			this.listener = listener;
			this.tip = tip;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_layout);
			Button mCancelbutton = (Button) findViewById(R.id.dialog_button_cancel);
			Button mOkbutton = (Button) findViewById(R.id.dialog_button_ok);
			mCancelbutton.setOnClickListener(listener);
			mOkbutton.setOnClickListener(listener);
			TextView tipTextView = (TextView) findViewById(R.id.textView3);
			tipTextView.setText(tip);
		}
	}
	
	/**
	 * 检测所需色浆在配方中的配比是否没超机容量（如果超了需要提醒用户，不能再经过用户确认继续配色了）
	 * 
	 * @return 所需色浆都没有超机容量的话返回true，否则返回false
	 */
	public boolean checkSjIsEnough() {
		// The needed amount is value plus set, rounded by df; e.g. value 1.2 and set 0.35 need
		// 1.55, which fails against a bucket capacity of 1.5. The first paste over capacity shows
		// AlertNotEnoughDialog with its bucket name and amount and ends the check; a paste with no
		// matching bucket passes.
		boolean isEnough = true;
		for (int i = 0; i < sjs.size(); i++) {
			String needVlu = df.format(Float.valueOf(sjs.get(i).value) + Float.valueOf(sjs.get(i).set));
			for (int j = 0; j < sjState.size(); j++) {// 按桶号找色浆所在的色桶
				if (sjState.get(j).code.equals(sjs.get(i).code)
						&& Float.valueOf(needVlu) > Float.valueOf(sjState.get(j).capacity)) {
					final String colorName = sjState.get(j).dh, need = needVlu;
					activity.runOnUiThread(new Runnable() {// 在后台线程里调用：对话框要在主线程建
						@Override
						public void run() {
							AlertNotEnoughDialog notEnoughDialog = new AlertNotEnoughDialog(getActivity(), R.style.MyDialog);
							notEnoughDialog.highlightText = colorName;
							notEnoughDialog.trailingText = need;
							notEnoughDialog.show();
						}
					});
					isEnough = false;
					return isEnough;
				}
			}
		}
		return isEnough;
	}
	
	/**
	 * Called on the main thread, so getSteps and its request start from there.
	 */
	public void onEventMainThread(EventModel eventModel) {
		if (eventModel.getAction() != null) {
			if (eventModel.getAction() == "getSteps") {
				getSteps();
			} else if (eventModel.getAction() == "runAllOk") {

			}
		}
	}
	
	/**
	 * 配色前去服务器获取各个色浆需要转的线数
	 */
	private void getSteps() {
		// The request body maps each paste code to its formula value only; the set amount is added
		// later from the step reply.
		JSONObject jsonObj = new JSONObject();
		for (int j = 0; j < sjs.size(); j++) {
			try {
				jsonObj.put(sjs.get(j).code, sjs.get(j).value);
			} catch (JSONException e) {
				ProjectUtils.showTip(getActivity(),
						getResources().getString(R.string.unknow_error));
			}
		}
		// A failed put shows a tip and skips only that entry; the request is still sent.
		httpUtils.getSteps(jsonObj.toString());
	}
}
