/*
 * Runs the settings panel's actions against the test server: showing the account and logging out,
 * changing the password, sending feedback, and checking for an update with its download. Each test
 * first calls settings(), which logs in as demo, builds MainActivity, opens the settings fragment
 * from the left menu and stores the activity in main. open() then depends on main to read the
 * Intent a row starts, and launches that activity with it. Results are checked both in the app
 * (toasts, dialogs, database, next Intent) and in the server's recorded requests and JSON state.
 */
package com.zenmerix.youneng;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.settings.ChangePassAt_;
import com.zenmerix.youneng.settings.FeedbackAt_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SettingFm): account, logout, change password, feedback, update check. */
public class SettingsTest extends AppTestBase {
    /**
     * Set by settings(); null until it has run.
     */
    private MainActivity main;

    /** Logs in as demo and opens the settings from the left menu. */
    private View settings() throws Exception {
        logIn("demo");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mLeftMenuFm.getView().findViewById(R.id.iv_left_setting).performClick();
        waitFor(() -> main.mSettingFm.isVisible());
        return main.mSettingFm.getView();
    }

    private <T extends android.app.Activity> T open(View settings, int id, Class<T> type) {
        settings.findViewById(id).performClick();
        Intent next = nextStarted(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the Intent the app started, so any extras it carries reach the screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void showsAccountAndLogsOut() throws Exception {
        View settings = settings();
        // Read before logging out, so the logout request can be matched against it.
        String token = app.getAccessToken();
        assertEquals("demo", ((TextView) settings.findViewById(R.id.tv_account_name)).getText().toString());
        // 1924963200000 ms is the account's limit_time of 1924963200 seconds times 1000. The day
        // is formatted in the JVM's default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1924963200000L));
        assertEquals("到期时间：" + day, ((TextView) settings.findViewById(R.id.tv_expire)).getText().toString());

        click(main, R.id.btn_logout);
        // Logout asks for confirmation first; the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.logout_text));
        assertEquals(token, server.received("logout").get(0).get("accessToken"));
        assertNull(app.getDbUtils(main).findFirst(Selector.from(User.class)));
        waitFor(main::isFinishing);
        assertEquals(LoginAt.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void changesPassword() throws Exception {
        ChangePassAt_ at = open(settings(), R.id.settings_change_pass, ChangePassAt_.class);
        // With a wrong old password the server refuses, the tip is shown and the screen stays
        // open.
        type(at, R.id.et_oldpw, "999999");
        type(at, R.id.et_newpw, "abcdef");
        type(at, R.id.et_newpw2, "abcdef");
        click(at, R.id.btn_changepw);
        waitForToast("原密码错误");
        assertFalse(at.isFinishing());

        type(at, R.id.et_oldpw, "123456");
        click(at, R.id.btn_changepw);
        waitForToast("密码修改成功");
        // Index 1 is used because the refused attempt above was the first editPass request.
        assertEquals("abcdef", server.received("editPass").get(1).get("newPass"));
        // The server's stored password changed too, not just its reply.
        assertEquals("abcdef", server.state().getAsJsonArray("accounts").get(0).getAsJsonObject().get("pass").getAsString());
        waitFor(at::isFinishing);
    }

    @Test
    public void sendsFeedback() throws Exception {
        FeedbackAt_ at = open(settings(), R.id.settings_feedback, FeedbackAt_.class);
        type(at, R.id.et_sendname, "13800138000");
        type(at, R.id.et_sendcomment, "希望增加更多的色卡标准和品牌");
        click(at, R.id.btn_send);
        waitForToast("感谢您的反馈");
        JsonObject got = server.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("13800138000 希望增加更多的色卡标准和品牌 demo",
                got.get("contact_way").getAsString() + " " + got.get("content").getAsString() + " " + got.get("account").getAsString());
        waitFor(at::isFinishing);
    }

    @Test
    public void checksUpdateAndDownloads() throws Exception {
        settings();
        // A server version of 1.0 gives the no-update tip; 2.0 below gives the update dialog.
        server.state().getAsJsonObject("version").addProperty("version", "1.0");
        click(main, R.id.settings_check_update);
        waitForToast(app.getString(R.string.no_update));

        server.state().getAsJsonObject("version").addProperty("version", "2.0");
        click(main, R.id.settings_check_update);
        // Waits until the latest dialog exists and is the update one, recognised by its version
        // text view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_updatever) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_updatever)).getText().toString());

        // the system reads the package: this app's package name and signature
        File apk = new File(Environment.getExternalStorageDirectory(), "youneng2.0.apk");
        Signature[] sig = {new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = sig;
        // setPackageArchiveInfo makes getPackageArchiveInfo for that path return the archive built
        // here, with the same package name and signature as the installed app.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        update.findViewById(R.id.dialog_update_button_ok).performClick();
        // Confirming replaces the update dialog with the download dialog as the latest one.
        Dialog down = ShadowDialog.getLatestDialog();
        TextView status = down.findViewById(R.id.tv_downstatus);
        waitFor(() -> app.getString(R.string.update_finish).equals(status.getText().toString()));
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install Intent's data is the file downloaded to external storage.
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
