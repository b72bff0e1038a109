/*
 * Gives each screen that extends it the application's shared Gson, HiHttpTool and DbUtils, taken
 * from MyAp in onCreate. onResume hands this activity to MyAp again, so the shared HTTP tool is
 * tied to whichever screen is in front.
 */
package com.zenmerix.youneng;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.zenmerix.youneng.utils.HiHttpTool;

/**
 * 所有界面的基类：从 MyAp 取共用的 Gson、HiHttpTool、DbUtils。
 */
public class BaseActivity extends FragmentActivity {
    protected MyAp mMyAp;
    protected Gson mGson;
    protected HiHttpTool mHiHttpTool;
    protected DbUtils mDbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs getApplication() to return a MyAp; any other application class fails here
        // with a ClassCastException.
        mMyAp = (MyAp) getApplication();
        mGson = mMyAp.getGson();
        mHiHttpTool = mMyAp.getHiHttpTool(this);
        mDbUtils = mMyAp.getDbUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回本界面时把共用的 HiHttpTool 绑回来，提示和加载框才显示在本界面
        mMyAp.getHiHttpTool(this);
    }
}
