/*
 * Exercises MainActivity's sliding menu, the fragments it shows and its back handling. Each test
 * logs in as needed, builds the activity with Robolectric and drives clicks, EventBus posts, key
 * events and lifecycle steps. One test keeps a single ActivityController so that new intents from
 * other screens reach the same instance, as the singleTask launch mode requires. The others check
 * that clicking an icon shows only its fragment, that a recreated menu view still follows status
 * events, and that menu rows are refused until the user is logged in.
 */
package com.zenmerix.youneng;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.EventModel;
import com.zenmerix.youneng.views.AlertNotEnoughDialog;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the sliding menu switches the content, the guards of its rows, one main screen brought back, double Back exits. */
public class MainTest extends AppTestBase {

    /**
     * Each call creates and resumes a new activity. State shared between calls lives only in the
     * app and the server.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only ACTION_DOWN is dispatched. The exit behaviour below is driven by two such presses.
     */
    private void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuSwitchesContent() throws Exception {
        logIn("demo");
        MainActivity main = main();
        // fms and icons are parallel arrays: clicking icons[i] must leave only fms[i] visible. The
        // main fragment comes last, so the loop ends on it.
        Fragment[] fms = {main.mColorStateFm, main.mSettingFm, main.mCustomFm, main.mMainFm};
        int[] icons = {R.id.iv_left_color_tube, R.id.iv_left_setting, R.id.iv_custom_match_color, R.id.iv_left_main};
        for (int i = 0; i < icons.length; i++) {
            // The menu is opened before each icon click, and that click must close it again.
            main.toggle();
            assertTrue(main.mLeftMenuFm.getView().isShown());
            click(main, icons[i]);
            assertFalse(main.mLeftMenuFm.getView().isShown());
            for (Fragment fm : fms) assertEquals(fm == fms[i], fm.isVisible());
        }
    }

    /** The menu's view made again while the menu stays attached still follows the dispenser's status. */
    @Test
    public void menuViewMadeAgain() throws Exception {
        logIn("demo");
        MainActivity main = main();
        // Detaching and reattaching destroys and recreates the menu's view while the fragment
        // stays in the manager. executePendingTransactions applies each step at once, so the event
        // below reaches the new view.
        main.getSupportFragmentManager().beginTransaction().detach(main.mLeftMenuFm).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(main.mLeftMenuFm).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        EventModel busy = new EventModel();
        // After a type 2 event is posted and the main looper drained, the recreated view's status
        // text must read status_running.
        busy.setType(2);
        EventBus.getDefault().post(busy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.status_running), ((TextView) main.findViewById(R.id.tv_left_status)).getText().toString());
    }

    /** The other screens bring back the one main screen, which keeps its state; a target fragment applies once. */
    @Test
    public void otherScreensBringBackTheOneMainScreenThenBackTwiceExits() throws Exception {
        // The manifest must declare MainActivity singleTask. The rest of the test relies on this
        // by handing each later intent to the same instance through controller.newIntent.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        logIn("demo");
        ConnectAt connect = connect(new Intent(app, ConnectAt.class).putExtra("isFirst", 1));
        click(connect, R.id.tv_connectuse);
        // The controller is kept so that every later lifecycle step and new intent drives this one
        // instance, which keeps its fragments and status view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(connect)).setup();
        MainActivity main = controller.get();
        TextView status = main.findViewById(R.id.tv_left_status);
        assertEquals("设备空闲", status.getText().toString());

        // a formula short of paste: check the colour tubes, then Back opens the formula screen again
        controller.pause().stop();
        // A weight of 120 makes this formula short of paste, so starting it shows
        // AlertNotEnoughDialog.
        FormulaAt formula = openFormula("120");
        click(formula, R.id.tv_startcolor);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertNotEnoughDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_5_button_check).performClick();
        // The check button's intent is delivered to the stopped main screen, which must then show
        // the colour-state fragment. Back from there starts the formula screen again.
        controller.newIntent(nextStarted(formula)).restart().resume();
        assertTrue(main.mColorStateFm.isVisible());
        back(main);
        assertEquals(FormulaAt.class.getName(), nextStarted(main).getComponent().getClassName());

        // pick another colour: the company list on the same main screen, still connected
        controller.pause().stop();
        formula = openFormula("2");
        // Reset colour returns to the main fragment on the same instance. The unchanged status
        // text shows the connection was kept.
        click(formula, R.id.tv_reset_color);
        controller.newIntent(nextStarted(formula)).restart().resume();
        assertTrue(main.mMainFm.isVisible() && !main.mColorStateFm.isVisible());
        assertEquals("设备空闲", status.getText().toString());

        // settings -> about us -> Back: still the settings
        click(main, R.id.iv_left_setting);
        click(main, R.id.settings_about);
        // A full stop and restart stands in for coming back from the about screen. The settings
        // fragment must still be the visible one.
        controller.pause().stop().restart().resume();
        assertTrue(main.mSettingFm.isVisible());

        // The first Back only shows the exit_text toast. The second one finishes the activity.
        back(main);
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuRowsNeedLoginAndStatusRowOpensConnect() throws Exception {
        // Without a login, the settings row shows token_expire and starts LoginAt.
        MainActivity main = main();
        click(main, R.id.iv_left_setting);
        assertEquals(main.getString(R.string.token_expire), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAt.class.getName(), nextStarted(main).getComponent().getClassName());
        logIn("demo");
        main = main();
        // After login, the device-state row starts ConnectAt with isFirst 1 and finishes the main
        // screen.
        click(main, R.id.rl_left_devstate);
        Intent connect = nextStarted(main);
        assertEquals(ConnectAt.class.getName(), connect.getComponent().getClassName());
        assertEquals(1, connect.getIntExtra("isFirst", 0));
        assertTrue(main.isFinishing());
    }
}
