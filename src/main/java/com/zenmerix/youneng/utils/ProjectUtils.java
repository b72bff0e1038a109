/*
 * Session and UI helpers shared by the app's activities. checkTokenExpire and accountExpire run
 * the same steps. They remove the first User row found through the application's DbUtils, then on
 * the UI thread show a toast, open LoginAt and finish the caller. When the database call throws,
 * the toast shows the unknow_error string instead, but the redirect to login still happens.
 * networkStatusOK checks the active connection, the showTip overloads post a short toast from any
 * thread, and the two scroll helpers wait for a layout pass and then scroll a ScrollView after a
 * delay.
 */
package com.zenmerix.youneng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;

public class ProjectUtils {

    // token过期重新登录
    public static void checkTokenExpire(final Activity activity, final String msg) {
        MyAp mMyAp = (MyAp) activity.getApplication();
        final DbUtils dbUtils = mMyAp.getDbUtils(activity);
        if (mMyAp != null) {
            try {
                // Only the first stored User is looked up and deleted; with no saved user the
                // delete is skipped and the redirect to login still runs.
                User mUser = dbUtils.findFirst(Selector.from(User.class));
                if (mUser != null) {
                    dbUtils.delete(mUser);
                }
                // Starting LoginAt before finish() leaves the login screen in place of the calling
                // activity, which is removed from the back stack.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtils.showTip(activity, msg);
                        activity.startActivity(new Intent(activity, LoginAt.class));
                        activity.finish();
                    }
                });
            } catch (DbException e) {
                // The redirect runs even when the stored user could not be read or deleted, so a
                // failing database still ends on the login screen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtils.showTip(activity, R.string.unknow_error);
                        activity.startActivity(new Intent(activity, LoginAt.class));
                        activity.finish();
                    }
                });
            }
        }
    }

    // 账户失效，清除用户并重新登录
    public static void accountExpire(final Activity activity, final String msg) {
        MyAp mMyAp = (MyAp) activity.getApplication();
        final DbUtils dbUtils = mMyAp.getDbUtils(activity);
        if (mMyAp != null) {
            try {
                // Same sequence as checkTokenExpire: delete the first stored User if there is one,
                // then toast, open login and finish on the UI thread.
                User mUser = dbUtils.findFirst(Selector.from(User.class));
                if (mUser != null) {
                    dbUtils.delete(mUser);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtils.showTip(activity, msg);
                        activity.startActivity(new Intent(activity, LoginAt.class));
                        activity.finish();
                    }
                });
            } catch (DbException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtils.showTip(activity, R.string.unknow_error);
                        activity.startActivity(new Intent(activity, LoginAt.class));
                        activity.finish();
                    }
                });
            }
        }
    }

    // 判断网络是否可用
    public static boolean networkStatusOK(Context context) {
        // Starts false, so any exception below, such as a null context or a null service, reports
        // no network.
        boolean netStatus = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
            // A network counts only if one is active and reports both available and connected; an
            // active network that is still connecting gives false.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                    && activeNetworkInfo.isConnected()) {
                netStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }

    // 提示框
    public static void showTip(final Activity mActivity, final int msgId) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so this can be called from background callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 提示框
    public static void showTip(final Activity mActivity, final String contStr) {
        // Same as the resource-id overload, but it shows literal text.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, contStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 滚动到顶端
    public static void setScreenScollToTop(final ScrollView scrollview, int delayMillis) {
        if (scrollview != null) {
            // A zero or negative delay falls back to 300 ms.
            final int delay = delayMillis <= 0 ? 300 : delayMillis;
            // Waiting for a global layout means the scroll happens after the content has been
            // measured and laid out, when a scroll position is meaningful.
            ViewTreeObserver vto = scrollview.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // onGlobalLayout runs on the UI thread, so this Handler posts to the main
                    // looper; each layout pass of the tree posts another delayed scroll.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.scrollTo(0, 0);
                        }
                    }, delay);
                }
            });
        }
    }

    // 滚动到底部
    public static void setScreenScollToBottom(final ScrollView scrollview, int delayMillis) {
        if (scrollview != null) {
            final int delay = delayMillis <= 0 ? 300 : delayMillis;
            ViewTreeObserver vto = scrollview.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Handler handler = new Handler();
                    // The target y is the height of the ScrollView's single child, which is the
                    // full content height; the child must exist when the runnable fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // past the end of the content; scrollTo stops at the last position
                            scrollview.scrollTo(0, scrollview.getChildAt(0).getHeight());
                        }
                    }, delay);
                }
            });
        }
    }
}
