/*
 * Drives the app into the service's 401, 402 and 202 replies in turn. Each round logs in as demo,
 * edits the test server's JSON state and opens MyColorAt, then checks the toast and the screen
 * started next. The rounds share one test and must run in this order: the demo account fetched in
 * the second round is edited again before the third. Each expiry round ends at LoginAt with the
 * stored user gone, so the next round has to log in again.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The service's 202 (paste stock too low), 401 (token expired) and 402 (account expired) replies (HiHttpTool, ProjectUtils). */
public class ReplyCodesTest extends AppTestBase {

    /**
     * Shared ending of the 401 and 402 rounds: the screen finishes and LoginAt is started.
     * findFirst returning null means no User row is left in the app's database.
     */
    private void assertBackToLogin(android.app.Activity at) throws Exception {
        waitFor(at::isFinishing);
        assertEquals(LoginAt.class.getName(), nextStarted(at).getComponent().getClassName());
        assertNull(app.getDbUtils(at).findFirst(Selector.from(User.class)));
    }

    @Test
    public void replyCodes() throws Exception {
        // 401: any request after the token expired (here the colour history) -> tip, user deleted, back to login
        logIn("demo");
        server.reset();
        MyColorAt my = Robolectric.buildActivity(MyColorAt.class).setup().get();
        waitForToast("登录已过期，请重新登录");
        assertBackToLogin(my);

        // 402: the account has expired
        logIn("demo");
        // Gson returns the live element here, so edits to demo change the server's own state.
        JsonObject demo = server.state().getAsJsonArray("accounts").get(0).getAsJsonObject();
        // A limit_time of 1 lies at the very start of the epoch, long past, so the next request is
        // answered as an expired account.
        demo.addProperty("limit_time", 1);
        MyColorAt my2 = Robolectric.buildActivity(MyColorAt.class).setup().get();
        waitForToast("账号已过期，请联系管理员");
        assertBackToLogin(my2);

        // 202: my formula -> match, titanium white too low -> tip and the colour tubes
        demo.addProperty("limit_time", 1924963200);
        logIn("demo");
        server.state().getAsJsonArray("buckets").get(0).getAsJsonObject().addProperty("capacity", "100");
        MyColorAt my3 = Robolectric.buildActivity(MyColorAt.class).setup().get();
        click(my3, R.id.tv_tab_formula);
        ListView list = ((PullToRefreshListView) ((ViewGroup) my3.findViewById(R.id.mycolor_container))
                .getChildAt(1).findViewById(R.id.pull_refresh)).getRefreshableView();
        // Waits for at least one data row beyond the list's header and footer rows; the click
        // below uses the first of them.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitForToast("钛白色浆余量不足，请先添加色浆");
        Intent next = nextStarted(my3);
        assertEquals("ColorStateFm", next.getStringExtra("targetFmName"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertSame(main.mColorStateFm, main.mCurrFm);
        waitFor(() -> main.mColorStateFm.isVisible());
    }
}
