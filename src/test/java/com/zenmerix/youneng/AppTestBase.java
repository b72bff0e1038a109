package com.zenmerix.youneng;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenmerix.youneng.device.Dispenser;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.server.WebService;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
    protected Dispenser dispenser;

    @Before
    public void startFresh() throws Exception {
        // fragments of earlier tests stay registered on the one EventBus and would answer this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static makes the next EventBus.getDefault() build an empty bus; the private
        // field name must match the EventBus library in use.
        bus.set(null, null);
        // Removing the database file means rows written by earlier tests are not seen here.
        new File(Constant.getDbDirPath(), Constant.DB_YOUNENG).delete();
        server = WebService.start();
        // Tests read received(...).get(0) as their own first request and edit state(), so both
        // must start fresh for each test.
        server.reset();
        app = (MyAp) RuntimeEnvironment.getApplication();
    }

    /** Stops the connection watch that a connection starts, and waits for it to end, so it does not run into the next test. */
    @After
    public void stopWatch() throws Exception {
        Field task = MyAp.class.getDeclaredField("mCheckTask");
        task.setAccessible(true);
        // Taken before stopbtcheck(), so the loop waits on the thread that was actually running;
        // null when this test never connected.
        Thread watch = (Thread) task.get(app);
        app.stopbtcheck();
        while (watch != null && watch.isAlive()) {
            watch.interrupt();// wakes it from its sleeps, to see the stop
            watch.join(100);
        }
    }

    /** Idles the main looper until the condition holds (network and Bluetooth replies come from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round runs posted main-thread work, checks, then sleeps 20 ms so worker threads can
        // post more; the whole wait is capped at 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void waitForToast(String text) throws Exception {
        // Only the latest toast counts: a matching toast followed by another one never satisfies
        // this.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in as the server's account by the app's own login screen. */
    protected void logIn(String account) throws Exception {
        com.zenmerix.youneng.login.LoginAt login = Robolectric.buildActivity(com.zenmerix.youneng.login.LoginAt.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for both the token and the login screen finishing, so the next screen starts from
        // a completed login.
        waitFor(() -> app.getAccessToken() != null && !app.getAccessToken().isEmpty() && login.isFinishing());
    }

    /** The connect screen with this intent: taps the bonded HC-05, attaches the dispenser to the socket, closes the device dialog. */
    protected ConnectAt connect(Intent intent) throws Exception {
        // Registered before the screen is built, so the HC-05 is the single row of the
        // bonded-device list.
        Dispenser.registerBonded(ConnectTest.ADDRESS);
        ConnectAt at = Robolectric.buildActivity(ConnectAt.class, intent).setup().get();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.myBluetooth);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // "use" becomes clickable only once the connection is made, as ConnectTest checks.
        waitFor(() -> at.findViewById(R.id.tv_connectuse).isClickable());
        // The socket exists only after the connection, so attaching happens here and not earlier.
        dispenser = Dispenser.attach(app.getBluetoothSocket());
        // The device dialog stays open after connecting; cancelling it lets later clicks reach the
        // activity.
        ShadowDialog.getLatestDialog().cancel();
        return at;
    }

    /** Opens the formula of board 101 (ivory: titanium white 12.5, middle yellow 0.8, iron yellow 0.3 per kg) as the browse screens leave it. */
    protected FormulaAt openFormula(String kg) throws Exception {
        Tag tag = app.getTag();
        // The chained assignment sets all four ids to "1".
        tag.comId = tag.brandId = tag.productId = tag.colorStandardId = "1";
        // Board id and the formula's skid must agree, both "101".
        tag.colorBoardId = app.getFornula().skid = "101";
        tag.colorBoardColor = "FFFFF0";
        app.getFornula().cpid = "1001";
        FormulaAt at = Robolectric.buildActivity(FormulaAt.class).setup().get();
        LinearLayout rows = at.findViewById(R.id.container);
        // Three rows, one per paste of board 101; the weight is typed only after they exist.
        waitFor(() -> rows.getChildCount() == 3);
        ((EditText) at.findViewById(R.id.et_search)).setText(kg);
        return at;
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Runs what the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
