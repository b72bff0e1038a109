/*
 * Shows a searchable grid of companies fetched from a server and opens a brand screen for the one
 * tapped. mtGetData adds the access token and an optional keyword to the request. onSuccess parses
 * the reply into mJsCompany and fills the grid. An empty result gets a one-column "no data"
 * adapter. A non-empty one gets a two-column CompanyAdapter. The fragment shares state with the
 * host MainActivity, which is cached on attach, and with the app's Tag object, where the chosen
 * company's name and id are recorded before switching fragments.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.adapter.NoDataAdapter;
import com.zenmerix.youneng.model.JsCompany;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.BaseSearchListFm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CompanyFm extends BaseSearchListFm{
	
	/**
	 * Holds the most recently parsed response; each successful request replaces it.
	 */
	JsCompany mJsCompany = null;
	FrameLayout mFrameLayout;
	/**
	 * Cached in onAttach and used by the cell click handlers to switch to the brand fragment.
	 */
	MainActivity mMainActivity = null;

	/**
	 * Both constructors switch the base list into grid mode and set isNeedLoad; this one passes
	 * the select_company string as the id.
	 */
	public CompanyFm() {
		super(R.string.select_company);
		isGrid = true;
		isNeedLoad = true;
	}

	public CompanyFm(int id) {
		super(id);
		isGrid = true;
		isNeedLoad = true;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity; any other activity throws
		// ClassCastException here.
		mMainActivity = (MainActivity)getActivity();
		
		// clear the back stack so this list is the root screen
		for (int i = 0, count = getFragmentManager().getBackStackEntryCount(); i < count;i++) { 
			getFragmentManager().popBackStack();
		} 
	}
	

	@Override
	protected View initiItemView(int position, View convertView, ViewGroup parent,HashMap<String, String> item) {
		return null;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);	
		// Only pull-from-start is enabled, so the grid can be refreshed but has no pull-up gesture
		// at the end.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The back icon is reused as a menu button that toggles the host activity's side menu.
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
		mIvBack.setImageResource(R.drawable.icon_menu);
		mFrameLayout =(FrameLayout) v.findViewById(R.id.main_view);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void mtGetData(RequestParams params, User user, EditText mEdtSearch) {
		// The keyword is added only when the search text is not blank per StringUtils, so an empty
		// search box requests the unfiltered list.
		url = "https://api.service-host.example:8087/index.php/Service/V100/companys";
		params.addBodyParameter("accessToken", mMyAp.getAccessToken());
		String content =mEdtSearch.getText().toString();
		if (!StringUtils.isBlank(content)) {
			params.addBodyParameter("keyword", content);
		}
		
	};

	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		super.onSuccess(key, responseInfo);
		
		String s = responseInfo.result;
		// If data is null or empty, a tip is shown and the grid drops to one column with a type-2
		// NoDataAdapter.
		mJsCompany = mMyAp.getGson().fromJson(s, JsCompany.class);
		mFrameLayout.setVisibility(View.VISIBLE);
		if (mJsCompany.data == null||mJsCompany.data.size() == 0) { 
			ProjectUtils.showTip(getActivity(),mMainActivity.getResources().getString(R.string.network_no_search));
			mGridView.setNumColumns(1);
			NoDataAdapter noDataAdapter = new NoDataAdapter(getActivity());
			noDataAdapter.setType(2);
			mGridView.setAdapter(noDataAdapter);
		}else
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fresh adapter is built on each success; the old one is detached before the
					// column count changes to two.
					final CompanyAdapter comAdapter = new CompanyAdapter(mJsCompany.data, getActivity());
					mGridView.setAdapter(null);
					mGridView.setNumColumns(2);
					mGridView.setAdapter(comAdapter);
				}
			});
		// Ends the pull-to-refresh indicator for both the empty and the filled result.
		mPullToRefreshGridView.onRefreshComplete();
		
	}
	/**
	 * Binds each JsCompany.Data entry to a grid cell with its name and picture, and makes the cell
	 * open that company's brands.
	 */
	public class CompanyAdapter extends BaseAdapter {

		protected List<JsCompany.Data> mList;
		protected LayoutInflater mInflater;
		protected Activity mActivity;
		
		public CompanyAdapter(List<JsCompany.Data> list,Activity activity) {
			mList = list;
			if(list == null){
				mList = new LinkedList<JsCompany.Data>();
			}
			mList = list;
			mInflater = LayoutInflater.from(activity);		
			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mList != null?mList.size():0;
		}

		@Override
		public Object getItem(int i) {
			return mList != null?mList.get(i):null;
		}

		@Override
		public long getItemId(int i) {
			return mList != null?i:0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Holder lookups are cached in the view tag, so recycled cells skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_main_grid_layout, parent,false);

				holder = new Holder();
				holder.llCell =(LinearLayout) convertView.findViewById(R.id.ll_cell);
				holder.tvName = (TextView) convertView.findViewById(R.id.textView1);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_left_main);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			final JsCompany.Data data = mList.get(position);
			holder.tvName.setText(data.name);
			mBitmapUtils.display(holder.ivPic, data.picture_path);
			
			// A tap hides the keyboard, stores the company name and id in the shared Tag, and
			// gives a new BrandFm the company id before changeFm swaps it in.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideInput();
					Tag tag = mMyAp.getTag();
					tag.comName = data.name;
					tag.comId = data.id;
					mMainActivity.mBrandFm = new BrandFm();
					mMainActivity.mBrandFm.mCompanyId = data.id;
					mMainActivity.changeFm(CompanyFm.this, mMainActivity.mBrandFm, false);
				}
				
			});
			// keep the cell at most twice as wide as it is high
			ViewGroup.LayoutParams layoutParams = holder.llCell.getLayoutParams();
			// Example: width 400 and height 150 become width 300; width 250 and height 150 are
			// left as they are.
			if (layoutParams.width >= (layoutParams.height*2)) {
				layoutParams.width = layoutParams.height*2;
				holder.llCell.setLayoutParams(layoutParams);
			}
			return convertView;
		}

		private class Holder {
			LinearLayout llCell;
			TextView tvName;
			ImageView ivPic;
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the first request as soon as the view exists.
		load();	
	}
	
}
