package com.zenmerix.youneng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmerix.youneng.device.Dispenser;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.server.WebService;
import com.zenmerix.youneng.settings.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part. It starts the web service and the dispenser stand-ins, launches
 * WelcomeAt, lets the splash pass and follows each screen the app opens, writing it to target/screens.
 * With -Daccount=... -Dpass=... it also types them on the login screen, taps the HC-05 on the connect
 * screen, taps "use" and opens the main screen's menu, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        new File(Constant.getDbDirPath(), Constant.DB_YOUNENG).delete();// a fresh install: the server's tokens are new too
        WebService.start();
        // The HC-05 address is registered as bonded so the connect screen lists it.
        Dispenser.registerBonded("98:D3:31:00:00:01");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(WelcomeAt.class).setup().get();
        shot(activity);
        // Idles past the splash so WelcomeAt starts the next screen.
        idle(2100);
        Intent next;
        // count grows with every picture written, dialogs included, so the walk stops after 10
        // pictures or when a screen starts no other.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && count < 10) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the started intent so its extras reach the screen.
            activity = Robolectric.buildActivity(type, next).setup().get();
            idle(1500);
            shot(activity);
            act(activity);
        }
    }

    /** What a user does on the screens that wait for one. */
    private void act(Activity activity) throws Exception {
        String account = System.getProperty("account");
        // The guide is tapped through until it finishes.
        if (activity instanceof GuideActivity) {
            while (!activity.isFinishing()) activity.findViewById(R.id.btn_guide).performClick();
        } else if (activity instanceof LoginAt && account != null) {
            ((EditText) activity.findViewById(R.id.et_username)).setText(account);
            ((EditText) activity.findViewById(R.id.et_pwd)).setText(System.getProperty("pass", ""));
            activity.findViewById(R.id.btn_login).performClick();
            // Waits up to 10 s (100 x 100 ms) for the login to finish the screen.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) idle(100);
        } else if (activity instanceof ConnectAt && account != null) {
            MyAp app = (MyAp) activity.getApplication();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Taps the first listed device only when no socket exists yet and the device dialog is
            // showing.
            if (app.getBluetoothSocket() == null && dialog != null) {
                ListView devices = dialog.findViewById(R.id.myBluetooth);
                devices.performItemClick(devices.getChildAt(0), 0, 0);
            }
            for (int i = 0; i < 100 && app.getBluetoothSocket() == null; i++) idle(100);
            idle(500);
            Dispenser.attach(app.getBluetoothSocket());
            shot(activity);
            // The dialog is closed before "use" is tapped.
            if (dialog != null) dialog.cancel();
            activity.findViewById(R.id.tv_connectuse).performClick();
        } else if (activity instanceof MainActivity && account != null) {
            ((MainActivity) activity).toggle();// the menu: the dispenser's status row
            idle(300);
            shot(activity);
        }
        idle(500);
    }

    /**
     * Advances the main looper in 50 ms steps and also sleeps real time, so replies from
     * background threads can arrive and post back.
     */
    private void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Writes the activity's window, and a dialog showing over it, to target/screens. */
    private void shot(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + activity.getClass().getName());
        write(activity.getWindow().getDecorView(), name);
        if (dialog != null && dialog.isShowing()) write(dialog.getWindow().getDecorView(), name + "-dialog");
    }

    private void write(View view, String name) throws Exception {
        // Needs a laid-out view: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Zero-padded numbers from 01 keep the files sorted in the order screens were seen.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++count, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
