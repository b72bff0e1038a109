/*
 * Side navigation menu that swaps the host activity's content fragments and shows whether the
 * device is idle or running. Every tap except the home icon first checks that the application
 * holds a user and a non-empty access token. A tap then resets all four icons to their unpressed
 * image, highlights the tapped one and asks MainActivity to switch from its current fragment to
 * the target. The status row is set through changeIcon once when the view is built, if the
 * activity reports type 1, and again for each EventModel posted on the default EventBus while the
 * view exists.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerix.youneng.ConnectAt;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.utils.ProjectUtils;

import de.greenrobot.event.EventBus;

/**
 * 左侧导航菜单
 */
public class LeftMenuFm extends Fragment implements View.OnClickListener {

	/**
	 * Four navigation icons plus the status row and its text; all are bound in onCreateView and
	 * are null before it.
	 */
	ImageView mIvLeftCustMatchColor;
	ImageView mIvLeftMain;
	ImageView mIvLeftSetting;
	ImageView mIvLeftColorTube;
	RelativeLayout mRlLeftDevState;
	TextView mTvLeftStatus;

	/**
	 * Host activity whose fragment fields and changeFm do the actual switching; set by the
	 * constructor or by onAttach.
	 */
	MainActivity mMainActivity;
	/**
	 * Type from the latest EventModel, kept in a field because the UI-thread runnable in onEvent
	 * reads it later.
	 */
	int type;
	/**
	 * Status the activity reports when the view is built; only 1 is applied at that point.
	 */
	int iconType;

	public LeftMenuFm(MainActivity mainAt) {
		mMainActivity = mainAt;
	}

	// the system recreates the fragment with this constructor, then attaches it to the activity
	public LeftMenuFm() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity; any other activity throws
		// ClassCastException here.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_leftmenu,
				container, false);
		mIvLeftMain = (ImageView) contentView.findViewById(R.id.iv_left_main);
		mIvLeftColorTube = (ImageView) contentView
				.findViewById(R.id.iv_left_color_tube);
		mIvLeftSetting = (ImageView) contentView
				.findViewById(R.id.iv_left_setting);
		mIvLeftCustMatchColor = (ImageView) contentView
				.findViewById(R.id.iv_custom_match_color);
		mRlLeftDevState = (RelativeLayout) contentView
				.findViewById(R.id.rl_left_devstate);
		// Found inside the status row, the same view that onClick later searches from when the row
		// is tapped.
		mTvLeftStatus = (TextView) mRlLeftDevState
				.findViewById(R.id.tv_left_status);

		mIvLeftMain.setOnClickListener(this);
		mIvLeftColorTube.setOnClickListener(this);
		mIvLeftSetting.setOnClickListener(this);
		mIvLeftCustMatchColor.setOnClickListener(this);
		mRlLeftDevState.setOnClickListener(this);

		EventBus.getDefault().register(this);
		// Any value other than 1 leaves the layout's default status until an event arrives.
		iconType = mMainActivity.startGetIconType();
		if (iconType == 1) {
			changeIcon(1);
		}
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// The home icon needs no session. Every other target, including the status row, runs the
		// expiry handler and returns before any icon is reset or fragment switched when the user
		// or token is missing.
		if (v.getId() != R.id.iv_left_main) {
			MyAp mAp = (MyAp) getActivity().getApplication();
			User mUser = mAp.getUser_2();
			String accessTokenStr = mAp.getAccessToken();
			if (accessTokenStr == null || accessTokenStr.equals("")
					|| mUser == null) {
				ProjectUtils.accountExpire(getActivity(), getResources()
						.getString(R.string.token_expire));
				return;
			}

		}

		// 先将所有图片变成未选中图片
		mIvLeftMain.setImageResource(R.drawable.icon_c1_unpress);
		mIvLeftColorTube.setImageResource(R.drawable.icon_c2_unpress);
		mIvLeftSetting.setImageResource(R.drawable.icon_c3_unpress);
		mIvLeftCustMatchColor.setImageResource(R.drawable.icon_c4_unpress);
		switch (v.getId()) {
		case R.id.iv_left_main: {
			mIvLeftMain.setImageResource(R.drawable.icon_c1_pressed);
			// Only the home switch passes true, and only it calls setLoad on the target fragment
			// afterwards.
			mMainActivity.changeFm(mMainActivity.mCurrFm,
					mMainActivity.mMainFm, true);
			mMainActivity.mMainFm.setLoad();
		}
			break;
		case R.id.iv_left_color_tube: {
			mIvLeftColorTube.setImageResource(R.drawable.icon_c2_pressed);
			// The flag is reset to false on every menu switch to this fragment.
			mMainActivity.mColorStateFm.setFromFormulaAt(false);
			mMainActivity.changeFm(mMainActivity.mCurrFm,
					mMainActivity.mColorStateFm, false);
		}
			break;
		case R.id.iv_left_setting: {
			mIvLeftSetting.setImageResource(R.drawable.icon_c3_pressed);
			mMainActivity.changeFm(mMainActivity.mCurrFm,
					mMainActivity.mSettingFm, false);
		}
			break;
		case R.id.iv_custom_match_color: {
			mIvLeftCustMatchColor.setImageResource(R.drawable.icon_c4_pressed);
			mMainActivity.changeFm(mMainActivity.mCurrFm,
					mMainActivity.mCustomFm, false);
		}
			break;
		// Tapping the row leaves all four icons unpressed because the reset above already ran.
		// Only the not-connected text opens ConnectAt with isFirst set to 1 and finishes the
		// current activity.
		case R.id.rl_left_devstate: {
			TextView devStaTv = (TextView) v.findViewById(R.id.tv_left_status);
			String str = (String) devStaTv.getText();
			if (str.equals("未连接设备")) {
				Intent intent = new Intent(getActivity(), ConnectAt.class);
				intent.putExtra("isFirst", 1);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Type 1 shows the idle text in gray with icon_nobusy, type 2 the running text in orange with
	 * icon_busy, and other values change nothing. Bounds are set to the drawable's minimum size
	 * because setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	public void changeIcon(int type) {
		switch (type) {
		case 1:// 设备闲置图标
			mTvLeftStatus.setText(R.string.status_empty);
			mTvLeftStatus.setTextColor(getActivity().getResources().getColor(
					R.color.nor_gray_6));
			Drawable drawableRed = getResources().getDrawable(R.drawable.icon_nobusy);
			drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(),
					drawableRed.getMinimumHeight());
			mTvLeftStatus.setCompoundDrawables(drawableRed, null, null, null);
			Log.i("changeicon", "1");
			break;
		case 2:// 设备工作中图标
			mTvLeftStatus.setText(R.string.status_running);
			mTvLeftStatus.setTextColor(getActivity().getResources().getColor(
					R.color.nor_orange_2));
			Drawable drawableGreen = getResources().getDrawable(
					R.drawable.icon_busy);
			drawableGreen.setBounds(0, 0, drawableGreen.getMinimumWidth(),
					drawableGreen.getMinimumHeight());
			mTvLeftStatus.setCompoundDrawables(drawableGreen, null, null, null);
			Log.i("changeicon", "2");
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);// registered in onCreateView
		super.onDestroyView();
	}

	/**
	 * EventBus calls onEvent on the posting thread, so the update is moved to the UI thread; a
	 * second event can overwrite type before the first runnable runs.
	 */
	public void onEvent(EventModel eventmodel) {
		type = eventmodel.getType();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changeIcon(type);
			}
		});
	}

	/**
	 * Runs the same path as a real tap, including the session check and icon highlighting.
	 */
	public void clickColorTube() {
		mIvLeftColorTube.performClick();
	}
}
