/*
 * Shows the user's color history in a pull-to-refresh list and, after an item tap and a dialog
 * confirmation, loads that item's formula and opens FormulaAt. Two POST requests share one
 * callback: key 1 fetches the history list, from onCreate and from each pull, and key 2 fetches a
 * single formula. onSuccess parses the JSON on a background thread and branches on the key, while
 * onFailure swaps in a NoDataAdapter. onItemClick stores mId, mXl, mTag and mFormula, which
 * getFormula and the key 2 branch then read, so a tap has to come before the dialog's OK.
 */
package com.zenmerix.youneng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.FormulaModel;
import com.zenmerix.youneng.model.HistoryModel;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.MyDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ColorHistoryAt extends BaseActivity implements View.OnClickListener,
		HiHttpTool.HiRequestCallBack, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPushLv;
	private boolean mIsFristLoad = true;
	private ProgressDialog mProgressDialog;
	private String mId, mXl;
	private Formula mFormula;
	private Tag mTag;
	private ColorHistoryAdapter mColorHistoryAdapter;
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colorhistory);

		mPushLv = (PullToRefreshListView) findViewById(R.id.lv_colorhis);
		// With BOTH, pulling down or pulling up fires onRefresh, and either way send reloads the
		// whole list rather than a further page.
		mPushLv.setMode(PullToRefreshBase.Mode.BOTH);
		mPushLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				send();
			}
		});
		mPushLv.setOnItemClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.colorhistory_title));

		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);

		send();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.dialog_button_cancel:
			dialog.dismiss();
			break;
		case R.id.dialog_button_ok:
			dialog.dismiss();
			getFormula();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(final int key, final ResponseInfo<String> responseInfo) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String resultStr = responseInfo.result;
				// The keys match the first argument of sendPost: 1 comes from send and 2 from
				// getFormula.
				if (key == 1) {
					HistoryModel hm = mGson.fromJson(resultStr,
							HistoryModel.class);
					mColorHistoryAdapter = new ColorHistoryAdapter(
							ColorHistoryAt.this, hm.data);

					mColorHistoryAdapter.notifyDataSetChanged();
					// doInBackground runs off the main thread, so attaching the adapter to the
					// list view is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPushLv.setAdapter(mColorHistoryAdapter);
						}
					});
				} else if (key == 2) {
					FormulaModel fm = mGson.fromJson(resultStr,
							FormulaModel.class);
					// Only cpid and xlNum come from the response; xl and skid were already filled
					// in by onItemClick.
					mFormula.cpid = fm.data.cpid;
					mFormula.xlNum = fm.data.xlNum;
					Intent intent = new Intent(ColorHistoryAt.this,
							FormulaAt.class);
					intent.putExtra("is_mode", true);
					intent.putExtra("formula", mFormula);
					intent.putExtra("tag", mTag);
					startActivity(intent);
				}
				mIsFristLoad = false;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread after either key, so it ends the pull
				// animation and closes the loading dialog in both cases.
				mPushLv.onRefreshComplete();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		}.execute();
	}

	private void send() {
		// Dismissing any earlier dialog first keeps repeated pulls from stacking progress dialogs.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading_content));
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
		mHiHttpTool.mIsShowLoading = false;
		mIsFristLoad = false;
		mHiHttpTool
				.sendPost(
						1,
						rp,
						UrlMaker.COLORHIS,
						this);
	}

	public void getFormula() {
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading_content));
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("accessToken", mMyAp.getAccessToken());
		// mId and mXl are whatever the last onItemClick stored.
		rp.addBodyParameter("id", mId);
		rp.addBodyParameter("xl", mXl);
		mHiHttpTool.mIsShowLoading = false;
		mHiHttpTool
				.sendPost(
						2,
						rp,
						UrlMaker.GETFORMULABYID,
						this);
	}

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

	public class ColorHistoryAdapter extends BaseAdapter {
		protected Context mContext;
		/**
		 * The rows come straight from the parsed HistoryModel data, and getItemId returns the
		 * position because the rows carry no numeric id.
		 */
		protected List<HistoryModel.Data> mList;
		protected LayoutInflater mInflater;

		public ColorHistoryAdapter(Context context,
				List<HistoryModel.Data> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			return setview(position, view, viewgroup);
		}

		private View setview(int position, View view, ViewGroup viewgroup) {
			ListItemView listItemView = null;
			// View holder pattern: a row is inflated and its six TextViews are looked up only when
			// the list has no recycled view, and later reuses read the holder back from the tag.
			if (view == null) {
				listItemView = new ListItemView();
				view = mInflater.inflate(R.layout.list_item_2_layout,
						viewgroup, false);

				listItemView.tvHiscompany = (TextView) view
						.findViewById(R.id.tv_hiscompany);
				listItemView.tvHisbrand = (TextView) view
						.findViewById(R.id.tv_hisbrand);
				listItemView.tvHisproduct = (TextView) view
						.findViewById(R.id.tv_hisproduct);
				listItemView.tvHismark = (TextView) view
						.findViewById(R.id.tv_hismark);
				listItemView.tvHiscolor = (TextView) view
						.findViewById(R.id.tv_hiscolor);
				listItemView.tvHistime = (TextView) view
						.findViewById(R.id.tv_histime);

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
			if (!StringUtils.isBlank(data.sk_rgb)) {
				// The stored hex gets a "#" prefix for Color.parseColor. For example, "FF0000"
				// becomes "#FF0000", which is red. parseColor accepts only #RRGGBB or #AARRGGBB
				// and throws IllegalArgumentException otherwise.
				listItemView.tvHiscolor.setBackgroundColor(Color
						.parseColor("#" + data.sk_rgb));
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.getDefault());
			// the server sends the time in seconds
			long lcc_time = Long.valueOf(data.time);
			// Multiplying by 1000L turns seconds into the milliseconds that Date expects. For
			// example, 86400 becomes 86,400,000 ms, which formats as "1970-01-02 00:00" in a UTC
			// time zone. The output follows the device's default time zone.
			String re_StrTime = sdf.format(new Date(lcc_time * 1000L));

			listItemView.tvHistime.setText(re_StrTime);

			return view;
		}

		public final class ListItemView { // 自定义控件集合
			public TextView tvHisproduct, tvHismark, tvHisbrand, tvHiscolor,
					tvHistime, tvHiscompany;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The activity is passed into the dialog, and onClick handles the dialog's cancel and OK
		// button ids. OK then leads to getFormula.
		dialog = new MyDialog(this, this, R.style.MyDialog);
		// When the list is empty the fields are not set, but the dialog is still shown.
		if (mColorHistoryAdapter != null && mColorHistoryAdapter.mList != null
				&& mColorHistoryAdapter.mList.size() != 0) {
			// the list's refresh header takes position 0
			HistoryModel.Data data = mColorHistoryAdapter.mList.get(position - 1);
			// Tapping the first data row gives position 1, which maps to index 0. The fields below
			// carry that row into getFormula's request, the Formula sent to FormulaAt and the Tag
			// describing the color.
			mId = data.formula_id;
			mXl = data.xl;
			mTag = new Tag();
			mTag.brandName = data.brand_name;
			mTag.colorBoardName = data.occ;
			mTag.comName = data.company_name;
			mTag.productName = data.product_name;
			mTag.colorStandardName = data.standard_name;
			mTag.colorBoardColor = data.sk_rgb;
			mFormula = new Formula();
			mFormula.xl = data.xl;
			mFormula.skid = data.skid;
		}
		dialog.show();
	}

	@Override
	public void onFailure(int key, HttpException error, String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mPushLv.onRefreshComplete();
		// The inner ListView's adapter is cleared first, and then the wrapper is given the
		// NoDataAdapter.
		mPushLv.getRefreshableView().setAdapter(null);
		mPushLv.setAdapter(new NoDataAdapter(this));
	}
}
