package com.zenmerix.youneng;

import android.content.Intent;
import android.os.Looper;

import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.settings.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: first start shows the guide (then login); a later start goes to login. */
public class StartTest extends AppTestBase {

    private Intent splash() {
        WelcomeAt welcome = Robolectric.buildActivity(WelcomeAt.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(welcome.isFinishing());
        return nextStarted(welcome);
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        Intent guide = splash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("demotype", 0));
        assertEquals(LoginAt.class.getName(), splash().getComponent().getClassName());
    }
}
