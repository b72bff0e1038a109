/*
 * Lists brands in a grid, fetched through the search-list base class. mtGetData fills the request
 * parameters, load starts the request once the view exists, and onSuccess parses the reply into
 * JsBrand and shows either a two-column BrandAdapter or a one-column NoDataAdapter. Tapping a
 * brand writes it into the application's shared Tag, replaces the shared Formula, and switches
 * MainActivity to a new ProductFm for that brand id. The select_tag bar hides while the user drags
 * the grid downward through items and reappears when dragging back.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.JsBrand;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.BaseSearchListFm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BrandFm extends BaseSearchListFm implements View.OnClickListener {
	/**
	 * Last parsed reply; the runnable posted from onSuccess reads its data list later on the UI
	 * thread.
	 */
	JsBrand mJsBrand = null;
	MainActivity mMainActivity = null;

	public BrandFm() {
		super(R.string.select_brand);
		isGrid = true;
		isNeedLoad = true;
	}

	public BrandFm(int title) {
		super(title);
		isGrid = true;
		isNeedLoad = true;
	}

	/**
	 * Sent as company_id with each brand request; "0" unless set before load runs.
	 */
	public String mCompanyId="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be MainActivity, or this cast throws.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInput();
				// Passes false as the last argument, unlike the select_fm_ll1 tap, which passes
				// true.
				mMainActivity.changeFm(BrandFm.this, mMainActivity.mMainFm, false);
			}
		});

		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastVisibleItemPosition = 0;
			private boolean scrollFlag = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Only a finger drag sets the flag, so fling scrolling never toggles the bar.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					scrollFlag = true;
				} else {
					scrollFlag = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollFlag) {
					// Example: dragging from first visible item 3 to 5 hides select_tag, and
					// dragging back to 4 shows it; the position is only tracked while dragging.
					if (firstVisibleItem > lastVisibleItemPosition) {
						v.findViewById(R.id.select_tag).setVisibility(View.GONE);
					}
					if (firstVisibleItem < lastVisibleItemPosition) {
						v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
					}

					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}
		});

		// The bar starts visible on every view creation, whatever its state was when the view was
		// last torn down.
		v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll1).setOnClickListener(this);
		v.findViewById(R.id.select_fm_ll1).setVisibility(View.VISIBLE);

		Tag tag = mMyAp.getTag();
		((TextView) v.findViewById(R.id.select_fm_tt1)).setText(tag.comName);
		// Returning true consumes touches landing on the bar itself, so they do not fall through
		// to the grid beneath.
		v.findViewById(R.id.select_tag).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		return v;
	}

	@Override
	protected void mtGetData(RequestParams params, User user, EditText et) {
		// Sets the base class's request url, then adds the token and company id, and adds keyword
		// only when the search box holds non-blank text.
		url = "https://api.paint.example:8087/index.php/Service/V100/brands";
		params.addBodyParameter("accessToken", mMyAp.getAccessToken());
		params.addBodyParameter("company_id", mCompanyId);
		String content = et.getText().toString();
		if (!StringUtils.isBlank(content)) {
			params.addBodyParameter("keyword", content);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first request is started as soon as the view exists, without waiting for a pull.
		load();

	}

	@Override
	protected View initiItemView(int position, View convertView, ViewGroup parent, HashMap<String, String> map) {
		return null;
	}

	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		super.onSuccess(key, responseInfo);
		final String resultStr = responseInfo.result;// 获取服务器返回的JSON字符串
		// A reply that is not valid JSON makes Gson throw; a missing or empty data list takes the
		// no-data branch.
		mJsBrand = mMyAp.getGson().fromJson(resultStr, JsBrand.class);
		if (mJsBrand.data != null && mJsBrand.data.size() != 0) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrandAdapter brandAdapter = new BrandAdapter(mJsBrand.data, getActivity());
					mGridView.setAdapter(null);
					mGridView.setNumColumns(2);
					mGridView.setAdapter(brandAdapter);

				}
			});
		} else {
			// Unlike the data branch, this branch changes the grid directly on the calling thread,
			// with no runOnUiThread.
			ProjectUtils.showTip(getActivity(), mMainActivity.getResources().getString(R.string.network_no_search));
			mGridView.setNumColumns(1);
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity());
			noDataAdapter.setType(2);
			mGridView.setAdapter(noDataAdapter);
		}
		// Runs in both branches; in the data branch it can run before the posted adapter swap.
		mPullToRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.select_fm_ll1:
			hideInput();
			mMainActivity.changeFm(BrandFm.this, mMainActivity.mMainFm, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Binds one brand per grid cell and makes each cell navigate to that brand's products.
	 */
	public class BrandAdapter extends BaseAdapter {

		protected List<JsBrand.Data> mList;
		protected LayoutInflater mInflater;
		protected Activity mActivity;

		public BrandAdapter(List<JsBrand.Data> list, Activity activity) {
			this.mList = list;
			if (mList == null) {
				mList = new LinkedList<JsBrand.Data>();
			}
			this.mList = list;

			mInflater = LayoutInflater.from(activity);
			this.mActivity = activity;
		}

		@Override
		public int getCount() {
			// A null list reports zero items, so getView is never asked for a position.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mList == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New cells cache their child views in a Holder; recycled cells reuse it instead of
			// calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_main_grid_layout, null);
				holder = new Holder();
				holder.llCell = (LinearLayout) convertView.findViewById(R.id.ll_cell);
				holder.tvName = (TextView) convertView.findViewById(R.id.textView1);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_left_main);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			final JsBrand.Data data = mList.get(position);
			holder.tvName.setText(data.name);

			// mBitmapUtils comes from the base class and loads the image from picture_path into
			// the cell.
			mBitmapUtils.display(holder.ivPic, data.picture_path);

			// The listener is replaced on every bind, so a recycled cell always acts on the brand
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideInput();
					// The shared Tag keeps the chosen brand for later screens, and the shared
					// Formula is replaced by a new one carrying only this brand's xl and xlNum.
					Tag tag = mMyAp.getTag();
					tag.brandName = data.name;
					tag.brandId = data.id;
					Formula formula = new Formula();
					formula.xl = data.xl;
					formula.xlNum = data.xlNum;

					mMyAp.setFornula(formula);

					// The brand id is set on the new ProductFm before switching, so it is in place
					// when the fragment is shown.
					mMainActivity.mProductFm = new ProductFm();
					mMainActivity.mProductFm.mBrandId = data.id;
					mMainActivity.changeFm(BrandFm.this, mMainActivity.mProductFm, false);
				}
			});
			// keep the cell no wider than twice its height
			ViewGroup.LayoutParams layoutParams = holder.llCell.getLayoutParams();
			// With pixel sizes, a height of 100 and a width of 250 gives a width of 200, while a
			// width of 150 is left unchanged.
			if (layoutParams.width >= layoutParams.height * 2) {
				layoutParams.width = layoutParams.height * 2;
				holder.llCell.setLayoutParams(layoutParams);
			}
			return convertView;
		}
	}

	/**
	 * Caches the three views of one grid cell for reuse through the cell's tag.
	 */
	private class Holder {
		ImageView ivPic;
		TextView tvName;
		LinearLayout llCell;
	}
}
