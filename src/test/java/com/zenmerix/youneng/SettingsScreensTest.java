/*
 * Checks the settings panel's rows and the screens they open, without waiting on any server reply.
 * Rows and contact entries are tapped, and only the Intent the app starts is inspected through
 * nextStarted. The web pages are checked by the URL the WebView last loaded and by a simulated
 * load error. The two forms are checked by the toast their button shows for bad input.
 */
package com.zenmerix.youneng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zenmerix.youneng.settings.AboutUsAt_;
import com.zenmerix.youneng.settings.ChangePassAt_;
import com.zenmerix.youneng.settings.ContactUsAt_;
import com.zenmerix.youneng.settings.FeatureAt_;
import com.zenmerix.youneng.settings.FeedbackAt_;
import com.zenmerix.youneng.settings.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's rows and the screens they open that need no server reply. */
public class SettingsScreensTest extends AppTestBase {

    @Test
    public void everyRowOpensItsScreenAndShareUsesTheShareSheet() throws Exception {
        logIn("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rows below are found through main, so the settings panel is opened from the left
        // menu first.
        click(main, R.id.iv_left_setting);
        // Each row pairs a view id with the activity class it must start; the casts in the loop
        // depend on that {Integer, Class} order.
        Object[][] rows = {{R.id.settings_about, AboutUsAt_.class}, {R.id.settings_function, FeatureAt_.class},
                {R.id.settings_contact_us, ContactUsAt_.class}, {R.id.settings_feedback, FeedbackAt_.class},
                {R.id.settings_change_pass, ChangePassAt_.class}, {R.id.settings_guidance, GuideActivity.class},
                {R.id.settings_bind_devicer, ConnectAt.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        // the guide goes back to settings, the connect screen returns there too
        click(main, R.id.settings_guidance);
        // The guide opened from settings carries demotype 3, the type StartTest shows finishing
        // without starting another screen.
        assertEquals(3, nextStarted(main).getIntExtra("demotype", 0));
        click(main, R.id.settings_bind_devicer);
        assertEquals(1, nextStarted(main).getIntExtra("returnSetting", 0));

        click(main, R.id.settings_share_friends);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share sheet is a chooser wrapping a plain-text ACTION_SEND; action and type are
        // joined so one assertion covers both.
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutAndFeaturesShowPageOrLocal404() throws Exception {
        Object[][] pages = {{AboutUsAt_.class, R.id.wv_about, "about"}, {FeatureAt_.class, R.id.wv_produce, "feature"}};
        for (Object[] page : pages) {
            Activity at = Robolectric.buildActivity(((Class<?>) page[0]).asSubclass(Activity.class)).setup().get();
            WebView web = ((PullToRefreshWebView) at.findViewById((Integer) page[1])).getRefreshableView();
            String url = "https://service.example:8087/html/" + page[2] + ".html";
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // the stand-in serves the page at that URL
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                // The body must contain the page's file name, for example about.html.
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains(page[2] + ".html"));
            }
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the four-argument
            // onReceivedError; the check below expects the bundled asset 404.html to be loaded
            // next.
            shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", url);
            // Idling runs the work the error handler posted before the last loaded URL is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void contactDialsMailsAndMaps() {
        ContactUsAt_ at = Robolectric.buildActivity(ContactUsAt_.class).setup().get();
        click(at, R.id.contact1);
        // Comparing toUri(0) strings checks the action and the tel: data in one go, since Intent
        // has no value equality.
        assertEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")).toUri(0), nextStarted(at).toUri(0));
        click(at, R.id.contact2);
        assertEquals("tel:020-0000-0000", nextStarted(at).getDataString());
        click(at, R.id.contact3);
        // The mail and map intents come wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent mail = nextStarted(at).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("sales@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(at, R.id.contact4);
        Intent map = nextStarted(at).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
    }

    /** Fills the fields in order, taps the button, returns the tip shown. */
    private String tip(Activity at, int button, int[] fields, String... values) {
        // Fields and values are paired by index, so values needs at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) ((EditText) at.findViewById(fields[i])).setText(values[i]);
        click(at, button);
        // This is the latest toast shown in the test, so a tap that shows no tip returns the
        // previous one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackAndChangePasswordCheckInput() {
        Activity at = Robolectric.buildActivity(FeedbackAt_.class).setup().get();
        int[] fb = {R.id.et_sendname, R.id.et_sendcomment};
        String badContact = "您填写的联系方式格式不正确，请重新填写";
        // A blank contact and a malformed one both fail the contact check. The 12-character
        // comment passes the length rule, while the 2-character comment below does not.
        assertEquals(badContact, tip(at, R.id.btn_send, fb, " ", "这个软件很好用，谢谢你们"));
        assertEquals(badContact, tip(at, R.id.btn_send, fb, "abc", "这个软件很好用，谢谢你们"));
        assertEquals("您填写反馈内容，字数不能少于10个字", tip(at, R.id.btn_send, fb, "a@b.cn", "很好"));
        at = Robolectric.buildActivity(ChangePassAt_.class).setup().get();
        int[] pw = {R.id.et_oldpw, R.id.et_newpw, R.id.et_newpw2};
        // With all three fields empty, the old and new passwords are equal, so the same-password
        // tip wins over the empty-field ones. The checks run in this order: same password, old
        // length, new length, confirm length, then match.
        assertEquals("原密码不能与新密码相同", tip(at, R.id.btn_changepw, pw, "", "", ""));
        assertEquals("原密码不能为空，且需6位或以上", tip(at, R.id.btn_changepw, pw, "123", "654321", "654321"));
        assertEquals("新密码不能为空，且需6位或以上", tip(at, R.id.btn_changepw, pw, "123456", "654", "654321"));
        assertEquals("确认密码不能为空，且需6位或以上", tip(at, R.id.btn_changepw, pw, "123456", "654321", ""));
        assertEquals("您输入的新密码两次不相同，请重新输入", tip(at, R.id.btn_changepw, pw, "123456", "654321", "654320"));
    }
}
