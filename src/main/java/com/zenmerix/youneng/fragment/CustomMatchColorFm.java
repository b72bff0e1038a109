/*
 * Builds one amount row per bucket from the device-info reply and sends the positive amounts to
 * the server to be turned into motor steps. It runs those steps on the dispenser and, when they
 * finish, offers to save the mix. Replies arrive in onSuccess by key: 16 fills the rows, 2 starts
 * the dispenser and 19 shows the server's message. mSjs, mStandard and mNum are filled by
 * startMatch and read later, when the save event arrives.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zenmerix.youneng.MainActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.model.BaseModel;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.model.StateModel;
import com.zenmerix.youneng.model.StepModel;
import com.zenmerix.youneng.utils.DeviceUtils;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.HttpUtils;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;
import com.zenmerix.youneng.views.AlertAddMyCustomFormulaDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义配色：每个色桶填用量(ml)，填桶规格和桶数，开始配色；完成后可存为我的配方。
 */
public class CustomMatchColorFm extends BaseFm implements View.OnClickListener, HiHttpTool.HiRequestCallBack {
	private HttpUtils httpUtils;
	private DeviceUtils deviceUtils;
	private LinearLayout mLlRows;
	private EditText mEtStandard, mEtNum;
	private List<StateModel.Data> mList;
	/**
	 * Kept index-aligned with mList, so input i belongs to bucket mList.get(i); both are rebuilt
	 * together on each key-16 reply.
	 */
	private List<EditText> mEts = new ArrayList<EditText>();
	// 本次配色的色浆（name/set/color/value/code）和桶规格、桶数，存我的配方时用
	private List<Map<String, String>> mSjs;
	private String mStandard, mNum;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		httpUtils = new HttpUtils(activity, this);
		deviceUtils = new DeviceUtils(activity);
		// Registered here and unregistered in onDetach, so onEventMainThread gets the dialog's
		// choice only while the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_custom_match, container, false);
		((TextView) view.findViewById(R.id.tv_title)).setText("自定义配色");
		ImageView back = (ImageView) view.findViewById(R.id.iv_back);
		back.setImageResource(R.drawable.icon_menu);
		back.setOnClickListener(this);
		mLlRows = (LinearLayout) view.findViewById(R.id.ll_custom_match);
		mEtStandard = (EditText) view.findViewById(R.id.et_barrel_standard);
		mEtNum = (EditText) view.findViewById(R.id.et_barrel_num);
		view.findViewById(R.id.btn_custom_match).setOnClickListener(this);
		// Until a reply builds the rows, mEts is empty, and startMatch finds no amounts and only
		// shows the amount tip.
		httpUtils.getDeviceInfo();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			((MainActivity) getActivity()).toggle();
			break;
		case R.id.btn_custom_match:
			startMatch();
			break;
		}
	}

	/**
	 * 收集用量 > 0 的色桶，按 {桶号: 用量} 向服务器要步数（同 FormulaAt.getSteps）
	 */
	private void startMatch() {
		// A new list on every run, so entries from an earlier run never reach the formula saved
		// after this one.
		mSjs = new ArrayList<Map<String, String>>();
		JSONObject capacities = new JSONObject();
		try {
			for (int i = 0; i < mEts.size(); i++) {
				String value = mEts.get(i).getText().toString().trim();
				// isNumber rejects signs and blanks, and the > 0 test drops zeros; for example,
				// inputs "", "12.5" and "0" send only the second bucket, as {code: "12.5"}.
				if (StringUtils.isNumber(value) && Float.valueOf(value) > 0) {
					StateModel.Data data = mList.get(i);
					capacities.put(data.code, value);
					Map<String, String> sj = new HashMap<String, String>();
					sj.put("name", data.dh);
					sj.put("set", "0");
					sj.put("color", data.rgb);
					sj.put("value", value);
					sj.put("code", data.code);
					mSjs.add(sj);
				}
			}
		} catch (JSONException e) {
			ProjectUtils.showTip(getActivity(), R.string.unknow_error);
			return;
		}
		mStandard = mEtStandard.getText().toString().trim();
		mNum = mEtNum.getText().toString().trim();
		// Amounts are checked first, then the standard and the count; the steps request goes out
		// only when both checks pass.
		if (mSjs.size() == 0) {
			ProjectUtils.showTip(getActivity(), "请输入色浆用量");
		} else if (!StringUtils.isNumber(mStandard) || !StringUtils.isNumber(mNum)) {
			ProjectUtils.showTip(getActivity(), "请输入桶规格和桶数");
		} else {
			httpUtils.getSteps(capacities.toString());
		}
	}

	@Override
	public void onSuccess(int key, ResponseInfo<String> responseInfo) {
		String resultStr = responseInfo.result;
		if (key == 16) {
			// 色桶列表：每桶一行，色浆名、色点、用量输入框
			mList = mGson.fromJson(resultStr, StateModel.class).data;
			mLlRows.removeAllViews();
			mEts.clear();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (StateModel.Data data : mList) {
				View row = inflater.inflate(R.layout.list_item_custom_match, mLlRows, false);
				((TextView) row.findViewById(R.id.tv_custom_match_name)).setText(data.dh);
				GradientDrawable swatch = (GradientDrawable) row.findViewById(R.id.tv_custom_match_color)
						.getBackground().mutate();
				// parseColor throws unless rgb is six or eight hex digits, given without the hash
				// sign.
				swatch.setColor(Color.parseColor("#" + data.rgb));
				mEts.add((EditText) row.findViewById(R.id.et_custom_match_amount));
				mLlRows.addView(row);
			}
		} else if (key == 2) {
			StepModel sm = mGson.fromJson(resultStr, StepModel.class);
			List<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
			// Only code and step are passed on; the step text may carry decimals, which
			// DeviceUtils rounds.
			for (StepModel.Data data : sm.data) {
				HashMap<String, String> step = new HashMap<String, String>();
				step.put("code", data.code);
				step.put("step", data.step);
				steps.add(step);
			}
			// The listener runs on the main thread only after every bucket has answered; any
			// failed step shows an error instead, and the dialog never opens.
			deviceUtils.startMatchColor(steps, new DeviceUtils.DeviceRunFinishListener() {
				@Override
				public void runFinish() {
					ProjectUtils.showTip(getActivity(), "配色完成");
					// 问是否加入我的配方，按钮结果经 EventBus 回到 onEventMainThread
					AlertAddMyCustomFormulaDialog dialog = new AlertAddMyCustomFormulaDialog(getActivity(),
							R.style.MyDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			});
		} else if (key == 19) {
			ProjectUtils.showTip(getActivity(), mGson.fromJson(resultStr, BaseModel.class).msg);
		}
	}

	/**
	 * A failed request leaves the screen as it was, with no tip.
	 */
	@Override
	public void onFailure(int key, HttpException error, String msg) {
	}

	/**
	 * Called on the main thread for every EventModel posted while attached; only the save action
	 * is acted on, and it uses the values kept by the last startMatch.
	 */
	public void onEventMainThread(EventModel eventModel) {
		if ("add_my_custom_formula".equals(eventModel.getAction())) {
			try {
				httpUtils.addMyCustomFormula(mStandard, mNum, mSjs);
			} catch (JSONException e) {
				ProjectUtils.showTip(getActivity(), "参数格式不正确");
			}
		}
	}
}
