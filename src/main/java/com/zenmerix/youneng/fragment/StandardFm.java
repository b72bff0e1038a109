/*
 * Lists colour standards from the server in a pull-to-refresh search list built on
 * BaseSearchListFm. Above the list sits a tag bar whose three entries (category, brand, product)
 * come from the app-wide Tag. mtGetData supplies the URL, token and optional keyword, and
 * onViewCreated starts the load. onSuccess parses the reply into JsStandard and installs either
 * StandardAdapter or a no-data adapter. Tapping a standard writes its name and id into the shared
 * Tag, creates a new ColorBoardsFm for that id and switches to it. The tag bar hides while the
 * user drags the list down and reappears when scrolling back up or lifting the finger.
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
import com.zenmerix.youneng.model.JsStandard;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.BaseSearchListFm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StandardFm extends BaseSearchListFm implements View.OnClickListener {
	/**
	 * Holds the most recent parsed reply; the Runnable posted in onSuccess reads it when building
	 * the adapter.
	 */
	JsStandard mJsStandard = null;
	/**
	 * Set in onCreate by casting the host activity; the tag bar clicks and the list rows use it to
	 * reach sibling fragments.
	 */
	MainActivity mMainActivity = null;
	
	public StandardFm() {
		// The no-argument constructor uses the select_standard title.
		super(R.string.select_standard);
	}
	public StandardFm(int titleResId){
		super(titleResId);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 final View v = super.onCreateView(inflater, container, savedInstanceState);
		 // Back hides the keyboard and switches to the product fragment held by MainActivity.
		 mIvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideInput();
					((MainActivity)getActivity()).changeFm(StandardFm.this,
							mMainActivity.mProductFm, false);
				}
			});
		 // Only pulling from the top is enabled, so the list refreshes but has no pull-up loading.
		 mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		 mPullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the list still handle every touch. A drag hides the tag bar
				// and lifting the finger shows it again.
				if(arg1.getAction()==MotionEvent.ACTION_MOVE){
					v.findViewById(R.id.select_tag).setVisibility(View.GONE);
				}else if(arg1.getAction()==MotionEvent.ACTION_UP){
					v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		 mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at 0 and remembers the first visible row between scroll callbacks, so the
			// direction of movement can be worked out.
			private int lastVisibleItemPosition;
			private boolean scrollFlag = false;// 标记是否滑动
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {// 滑动时要做的事
					scrollFlag = true;
				} else {
					scrollFlag = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Only finger-driven scrolling changes the bar. For example, if the first visible
				// row moves from 2 to 3 the bar hides, and moving back to 1 shows it.
				if (scrollFlag) {
					if(firstVisibleItem>lastVisibleItemPosition){
						v.findViewById(R.id.select_tag).setVisibility(View.GONE);
					}
					if(firstVisibleItem<lastVisibleItemPosition){
						v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
					}
					if(firstVisibleItem != lastVisibleItemPosition){
						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}
		});
		v.findViewById(R.id.select_tag).setVisibility(View.VISIBLE);
		// Consuming every touch on the tag bar keeps those touches from reaching the list
		// underneath it.
		v.findViewById(R.id.select_tag).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		v.findViewById(R.id.select_fm_ll1).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll2).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll3).setVisibility(View.VISIBLE);
		v.findViewById(R.id.select_fm_ll1).setOnClickListener(this);
		v.findViewById(R.id.select_fm_ll2).setOnClickListener(this);
		v.findViewById(R.id.select_fm_ll3).setOnClickListener(this);
		// The Tag must be non-null here; its names come from choices the user made in earlier
		// fragments.
		Tag tag = mMyAp.getTag();
		((TextView)v.findViewById(R.id.select_fm_tt1)).setText(tag.comName);
		((TextView)v.findViewById(R.id.select_fm_tt2)).setText(tag.brandName);
		((TextView)v.findViewById(R.id.select_fm_tt3)).setText(tag.productName);
		return v;
	}

	@Override
	protected void mtGetData(RequestParams params, User user, EditText editText) {
		// Sets the request URL used by the base class. The keyword is added only when the search
		// box holds non-blank text.
		url = "https://api.example:8087/index.php/Service/V100/standards";
		params.addBodyParameter("accessToken", mMyAp.getAccessToken());
		String content = editText.getText().toString();
		if(!StringUtils.isBlank(content)){
			params.addBodyParameter("keyword", content);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading starts once the view exists, because mtGetData reads the search EditText.
		load();
	}

	@Override
	protected View initiItemView(final int position, View convertView,
			ViewGroup parent, HashMap<String, String> item) {
		// List rows are built by StandardAdapter, which onSuccess installs directly, so this hook
		// returns nothing.
		return null;
	}
	
	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		// The base class handles the reply first, then this method parses it for its own list.
		super.onSuccess(key, responseInfo);
		String resultStr = responseInfo.result;
		mJsStandard = mMyAp.getGson().fromJson(resultStr, JsStandard.class);
		// A null or empty data list shows a tip and swaps in NoDataAdapter with mode 2 instead of
		// an empty standards list.
		if(mJsStandard.data==null||mJsStandard.data.size()==0){
			ProjectUtils.showTip(getActivity(), getString(R.string.network_no_search));
			mListView.setAdapter(new NoDataAdapter(getActivity(), 2));
		}else{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StandardAdapter standardAdapter = new StandardAdapter(
							mJsStandard.data, getActivity());
					// The adapter is cleared first and then replaced, so the list rebinds fresh
					// rows for the new results.
					mListView.setAdapter(null);
					mListView.setAdapter(standardAdapter);
				}
			});
		}
		// The refresh indicator is stopped in both branches. In the data branch this runs before
		// the posted adapter swap executes.
		mPullToRefreshListView.onRefreshComplete();		
	}
	
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.select_fm_ll1:// 分类
			hideInput();
			mMainActivity.changeFm(this, mMainActivity.mMainFm,
					true);
			break;
		case R.id.select_fm_ll2:// 品牌
			hideInput();
			mMainActivity.changeFm(this, mMainActivity.mBrandFm,
					true);
			break;
		case R.id.select_fm_ll3:// 产品
			hideInput();
			mMainActivity.changeFm(this, mMainActivity.mProductFm,
					true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cached in each row's view tag so recycled rows skip the findViewById lookups.
	 */
	private class Holder{
		ImageView ivPic;
		LinearLayout llCell;
		TextView tvName;
	}
	
	public class StandardAdapter extends BaseAdapter{
		protected List<JsStandard.Data> mList = null;
		protected LayoutInflater mInflater = null;
		protected Activity mActivity = null;
		/**
		 * The list comes from JsStandard.data, which onSuccess has already checked is non-null and
		 * non-empty.
		 */
		public StandardAdapter(List<JsStandard.Data> list, Activity activity){
			mList = list;
			if (mList == null) {
				mList = new LinkedList<JsStandard.Data>();
			}
			mList = list;
			mInflater = LayoutInflater.from(activity);
			mActivity = activity;
		}
		
		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
		
		@Override
		public Object getItem(int i) {
			return mList != null ? mList.get(i) : null;
		}
		
		@Override
		public long getItemId(int i) {
			return mList != null ? i : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				// The row is inflated without a parent and reused through convertView when one is
				// passed in.
				convertView = mInflater.inflate(R.layout.list_item_main_grid_layout, null);
				holder = new Holder();
				holder.llCell = (LinearLayout) convertView.findViewById(R.id.ll_cell);
				holder.tvName = (TextView) convertView.findViewById(R.id.textView1);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_left_main);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final JsStandard.Data data = mList.get(position);
			holder.tvName.setText(data.name);
			mBitmapUtils.display(holder.ivPic, data.picture_path);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideInput();
					// Writes the chosen standard into the app-wide Tag, so later fragments see its
					// name and id.
					Tag tag = mMyAp.getTag();
					tag.colorStandardName = data.name;
					tag.colorStandardId = data.id;
					((MainActivity)getActivity()).mColorBoardsFm = new ColorBoardsFm();
					((MainActivity)getActivity()).mColorBoardsFm.mStandardId = data.id;
					((MainActivity)getActivity()).changeFm(StandardFm.this,
							mMainActivity.mColorBoardsFm, false);
				}
			});
			ViewGroup.LayoutParams layoutParams = holder.llCell.getLayoutParams();
			// Caps the cell width at twice its height; for example, a 300 by 100 cell becomes 200
			// by 100, while a 150 by 100 cell is left as it is.
			if(layoutParams.width>=layoutParams.height*2){
				layoutParams.width = layoutParams.height*2;
				holder.llCell.setLayoutParams(layoutParams);
			}
			return convertView;
		}
		
	}
}
