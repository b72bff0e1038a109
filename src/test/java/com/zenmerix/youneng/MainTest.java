package com.zenmerix.youneng;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.zenmerix.youneng.login.LoginAt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen: the sliding menu switches the content, the guards of its rows, double Back exits. */
public class MainTest extends AppTestBase {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuSwitchesContentAndBackTwiceExits() throws Exception {
        logIn("demo");
        MainActivity main = main();
        Fragment[] fms = {main.mColorStateFm, main.mSettingFm, main.mCustomFm, main.mMainFm};
        int[] icons = {R.id.iv_left_color_tube, R.id.iv_left_setting, R.id.iv_custom_match_color, R.id.iv_left_main};
        for (int i = 0; i < icons.length; i++) {
            main.getSlidingMenu().showMenu();
            click(main, icons[i]);
            assertFalse(main.getSlidingMenu().isMenuShowing());
            for (Fragment fm : fms) assertEquals(fm == fms[i], fm.isVisible());
        }
        back(main);
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuRowsNeedLoginAndStatusRowOpensConnect() throws Exception {
        MainActivity main = main();
        click(main, R.id.iv_left_setting);
        assertEquals(main.getString(R.string.token_expire), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAt.class.getName(), nextStarted(main).getComponent().getClassName());
        logIn("demo");
        main = main();
        click(main, R.id.rl_left_devstate);
        Intent connect = nextStarted(main);
        assertEquals(ConnectAt.class.getName(), connect.getComponent().getClassName());
        assertEquals(1, connect.getIntExtra("isFirst", 0));
        assertTrue(main.isFinishing());
    }
}
