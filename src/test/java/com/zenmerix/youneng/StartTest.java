/*
 * Covers where the app goes at start and from the login screens. splash() builds WelcomeAt,
 * advances the main looper by 2 s so its delayed start runs, and returns the Intent it started.
 * The guide is then driven by its demotype extra, the login forms by their input checks, and the
 * skip button by what it clears. In firstStartShowsGuideThenLogin, the second splash() is no
 * longer a first start and goes to LoginAt.
 */
package com.zenmerix.youneng;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zenmerix.youneng.login.FirstLoginAt;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.settings.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash (first start: guide then login; a stored user: connect screen), the guide, login checks, skip. */
public class StartTest extends AppTestBase {

    private Intent splash() {
        WelcomeAt welcome = Robolectric.buildActivity(WelcomeAt.class).setup().get();
        // 2000 ms of looper time runs any tasks the splash posted with delays of up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(welcome.isFinishing());
        return nextStarted(welcome);
    }

    private static void assertOpensConnect(Intent next) {
        assertEquals(ConnectAt.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing isFirst extra fails here.
        assertEquals(1, next.getIntExtra("isFirst", 0));
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        Intent guide = splash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("demotype", 0));
        assertEquals(LoginAt.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void storedUserStartsAtConnect() throws Exception {
        logIn("demo");
        assertOpensConnect(splash());
    }

    @Test
    public void guideEndsByDemotype() {
        // Types 1, 2 and 3 end at the connect screen, at LoginAt, and with nothing started; type 3
        // is how settings opens the guide.
        for (int type = 1; type <= 3; type++) {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                    new Intent(app, GuideActivity.class).putExtra("demotype", type)).setup().get();
            while (!guide.isFinishing()) click(guide, R.id.btn_guide);
            Intent next = nextStarted(guide);
            if (type == 1) assertOpensConnect(next);
            else if (type == 2) assertEquals(LoginAt.class.getName(), next.getComponent().getClassName());
            else assertNull(next); // back to settings
        }
    }

    /** Types into the two fields, taps the button and returns the tip shown. */
    private String submit(Activity a, String first, String second) {
        ((EditText) a.findViewById(R.id.et_username)).setText(first);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(second);
        click(a, R.id.btn_login);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginAndFirstLoginCheckInput() {
        LoginAt login = Robolectric.buildActivity(LoginAt.class).setup().get();
        // A password of one space counts as empty.
        assertEquals("用户名和密码不能为空", submit(login, "demo", " "));
        // Five characters fail the six-or-more rule.
        assertEquals("密码不能为空，必须是6位或以上", submit(login, "demo", "12345"));
        FirstLoginAt first = Robolectric.buildActivity(FirstLoginAt.class).setup().get();
        // FirstLoginAt uses the same field and button ids; here the two fields hold a password and
        // its repeat.
        assertEquals("不能为空", submit(first, "", "654321"));
        assertEquals("两次输入的密码不一致", submit(first, "654321", "654322"));
        // Rejected input leaves both screens open.
        assertTrue(!login.isFinishing() && !first.isFinishing());
    }

    @Test
    public void skipLoginForgetsUser() throws Exception {
        logIn("demo");
        LoginAt login = Robolectric.buildActivity(LoginAt.class).setup().get();
        // Skipping with a stored user still goes to the connect screen. It clears the token to an
        // empty string and removes the stored User row.
        click(login, R.id.btn_pass);
        assertOpensConnect(nextStarted(login));
        assertEquals("", app.getAccessToken());
        assertNull(app.getDbUtils(login).findFirst(Selector.from(User.class)));
    }
}
