/*
 * Lists the products of the brand in mBrandId in a two-column grid, filtered by the keyword box,
 * and leads on to the standard screen. mtGetData adds the token, brand and optional keyword to the
 * request params it is given. onSuccess swaps in a product adapter, or a one-cell not-found
 * adapter. Two header chips show the chosen company and brand from the shared Tag and jump back to
 * those screens. Tapping a product writes its name, id and cpid into shared state before
 * switching.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.UrlMaker;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.JsProduct;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.BaseSearchListFm;

import java.util.HashMap;
import java.util.List;

/**
 * 选择产品：列出所选品牌的产品，点击后进入色卡标准。
 */
public class ProductFm extends BaseSearchListFm implements View.OnClickListener {
	JsProduct mJsProduct = null;
	MainActivity mMainActivity = null;

	/**
	 * Defaults to "0"; sent as brand_id on every load.
	 */
	public String mBrandId = "0";

	public ProductFm() {
		super(R.string.select_product);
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
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideInput();
				// Back closes the keyboard and goes to the brand screen.
				mMainActivity.changeFm(ProductFm.this, mMainActivity.mBrandFm, false);
			}
		});
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
		// Returning true consumes the touches the tag bar receives, so they are not passed on to
		// views beneath it.
		v.findViewById(R.id.select_tag).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		v.findViewById(R.id.select_fm_ll1).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll2).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll1).setOnClickListener(this);
		v.findViewById(R.id.select_fm_ll2).setOnClickListener(this);
		// Reads the shared Tag filled by earlier selections; comName and brandName are shown as
		// they are.
		Tag tag = mMyAp.getTag();
		((TextView) v.findViewById(R.id.select_fm_tt1)).setText(tag.comName);
		((TextView) v.findViewById(R.id.select_fm_tt2)).setText(tag.brandName);
		return v;
	}

	@Override
	protected void mtGetData(RequestParams params, User user, EditText et) {
		url = UrlMaker.PRODUCTS;
		// accessToken and brand_id go with every request; keyword is added only when the box holds
		// non-blank text, so a blank box sends no keyword at all.
		params.addBodyParameter("accessToken", mMyAp.getAccessToken());
		params.addBodyParameter("brand_id", mBrandId);
		String content = et.getText().toString();
		if (!StringUtils.isBlank(content)) {
			params.addBodyParameter("keyword", content);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requests the list each time this fragment's view is created.
		load();
	}

	@Override
	protected View initiItemView(int position, View convertView, ViewGroup parent, HashMap<String, String> map) {
		return null;
	}

	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		super.onSuccess(key, responseInfo);
		mJsProduct = mMyAp.getGson().fromJson(responseInfo.result, JsProduct.class);
		// A null data list and an empty one both fall to the not-found adapter, with the column
		// count dropped to 1 so the single tip cell spans the grid.
		if (mJsProduct.data != null && mJsProduct.data.size() != 0) {
			mGridView.setAdapter(null);
			mGridView.setNumColumns(2);
			mGridView.setAdapter(new ProductAdapter(mJsProduct.data, getActivity()));
		} else {
			ProjectUtils.showTip(getActivity(), getString(R.string.network_no_search));
			mGridView.setNumColumns(1);
			mGridView.setAdapter(new NoDataAdapter(getActivity(), 2));
		}
		// Ends the pull-to-refresh indicator in both branches.
		mPullToRefreshGridView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		hideInput();
		switch (v.getId()) {
		case R.id.select_fm_ll1:// 分类
			mMainActivity.changeFm(this, mMainActivity.mMainFm, true);
			break;
		case R.id.select_fm_ll2:// 品牌
			mMainActivity.changeFm(this, mMainActivity.mBrandFm, true);
			break;
		default:
			break;
		}
	}

	public class ProductAdapter extends BaseAdapter {
		protected List<JsProduct.Data> mList;
		protected LayoutInflater mInflater;

		public ProductAdapter(List<JsProduct.Data> list, Activity activity) {
			mList = list;
			mInflater = LayoutInflater.from(activity);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are reused through convertView; the name, image and click listener are set
				// again every time, so a reused cell never keeps an earlier product's values.
				convertView = mInflater.inflate(R.layout.list_item_main_grid_layout, null);
			}
			final JsProduct.Data data = mList.get(position);
			((TextView) convertView.findViewById(R.id.textView1)).setText(data.name);
			mBitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_left_main), data.picture_path);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideInput();
					Tag tag = mMyAp.getTag();
					tag.productName = data.name;
					tag.productId = data.id;
					mMyAp.getFornula().cpid = data.cpid;
					// A new StandardFm for each tap, so it starts with no state left from an
					// earlier product.
					mMainActivity.mStandardFm = new StandardFm();
					mMainActivity.changeFm(ProductFm.this, mMainActivity.mStandardFm, false);
				}
			});
			return convertView;
		}
	}
}
