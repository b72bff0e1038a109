/*
 * Base for the sliding-menu screen; its only added behaviour is binding the application's shared
 * HiHttpTool to itself again on every resume.
 */
package com.zenmerix.youneng;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 带侧滑菜单的界面基类（MainActivity）。
 */
public class SmBaseAt extends SlidingFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // 从别的界面返回时把共用的 HiHttpTool 绑回本界面（列表页的请求用它）
        ((MyAp) getApplication()).getHiHttpTool(this);
    }
}
