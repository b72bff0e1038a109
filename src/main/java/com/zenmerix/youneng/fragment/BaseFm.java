/*
 * Base fragment that, on attach, casts the application to MyAp and takes its shared Gson and
 * DbUtils, and creates a new HiHttpTool for subclasses. These fields are null until onAttach has
 * run.
 */
package com.zenmerix.youneng.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.utils.HiHttpTool;

public class BaseFm extends Fragment
{

	protected MyAp mMyAp;
	protected Gson mGson;
	protected HiHttpTool mHiHttpTool;
	protected DbUtils mDbUtils;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMyAp = (MyAp) activity.getApplication();
		mHiHttpTool = new HiHttpTool(getActivity());
		mGson = mMyAp.getGson();
		mDbUtils = mMyAp.getDbUtils(getActivity());
	}
}
