package com.zenmerix.youneng;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lidroid.xutils.DbUtils;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.server.WebService;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the web service stand-in; each test starts from a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected WebService server;
    protected MyAp app;

    @Before
    public void startFresh() throws Exception {
        // fragments of earlier tests stay registered on the one EventBus and would answer this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        new File(Constant.getDbDirPath(), Constant.DB_YOUNENG).delete();
        server = WebService.start();
        server.reset();
        app = (MyAp) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (network and Bluetooth replies come from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in as the server's account by the app's own login screen. */
    protected void logIn(String account) throws Exception {
        com.zenmerix.youneng.login.LoginAt login = Robolectric.buildActivity(com.zenmerix.youneng.login.LoginAt.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_username)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> app.getAccessToken() != null && !app.getAccessToken().isEmpty() && login.isFinishing());
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
