/*
 * Drives the login screens against the test server. Each test builds LoginAt, types an account and
 * password and clicks login, then checks the toast, whether the screen finishes, the stored User
 * row and the next activity started. The right password stores the user and opens ConnectAt with
 * isFirst 1. A wrong one leaves the screen open with nothing stored. A first-login account goes
 * through FirstLoginAt, whose resetPass request carries the new password and the app's access
 * token, and then the guide.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.widget.EditText;

import com.lidroid.xutils.db.sqlite.Selector;
import com.zenmerix.youneng.login.FirstLoginAt;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.settings.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Login (ok, wrong password) and the first-login password reset. */
public class LoginTest extends AppTestBase {

    /**
     * Builds a fresh LoginAt through its lifecycle, fills both fields and clicks login. It returns
     * at once, so callers must wait for the asynchronous reply themselves.
     */
    private LoginAt login(String account, String pass) throws Exception {
        LoginAt login = Robolectric.buildActivity(LoginAt.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pass);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Reads the first User row from the app's database. A null result means no login has been
     * stored.
     */
    private User storedUser() throws Exception {
        return app.getDbUtils(null).findFirst(Selector.from(User.class));
    }

    @Test
    public void loginOkStoresUserAndOpensConnect() throws Exception {
        LoginAt login = login("demo", "123456");
        // The welcome toast is the login_text string with the account appended.
        waitForToast(app.getString(R.string.login_text) + "demo");
        waitFor(login::isFinishing);
        assertEquals("demo", storedUser().getAccount());
        assertEquals("demo", app.getUser_2().getAccount());
        Intent next = nextStarted(login);
        assertEquals(ConnectAt.class.getName(), next.getComponent().getClassName());
        // The extra defaults to 0 here, so a missing isFirst fails the check.
        assertEquals(1, next.getIntExtra("isFirst", 0));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginAt login = login("demo", "654321");
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        // A refused login must not write a User row.
        assertNull(storedUser());
    }

    @Test
    public void firstLoginResetsPassword() throws Exception {
        // Same password as demo, yet this account is routed to FirstLoginAt instead of ConnectAt.
        LoginAt login = login("newbie", "123456");
        waitFor(login::isFinishing);
        Intent next = nextStarted(login);
        assertEquals(FirstLoginAt.class.getName(), next.getComponent().getClassName());
        FirstLoginAt first = Robolectric.buildActivity(FirstLoginAt.class, next).setup().get();
        ((EditText) first.findViewById(R.id.et_username)).setText("abcdef");
        ((EditText) first.findViewById(R.id.et_pwd)).setText("abcdef");
        click(first, R.id.btn_login);
        waitForToast("密码设置成功");
        // The request must carry the typed password and the token the app holds after the first
        // login step.
        assertEquals("abcdef", server.received("resetPass").get(0).get("pass"));
        assertEquals(app.getAccessToken(), server.received("resetPass").get(0).get("accessToken"));
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        Intent[] guide = new Intent[1];
        waitFor(() -> (guide[0] = nextStarted(first)) != null);
        // first start (a new database): the guide
        assertEquals(GuideActivity.class.getName(), guide[0].getComponent().getClassName());
    }
}
