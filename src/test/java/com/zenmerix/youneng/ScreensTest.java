/*
 * Builds every activity the manifest declares, after logging in as demo, and checks that a view
 * each one owns is on screen. It then checks two cases that share layouts: ColorHistoryAt's title
 * and MyColorAt's tabs. The views map is keyed by simple class name. A manifest activity with no
 * entry makes views.get return null, and unboxing that to an int id throws NullPointerException.
 */
package com.zenmerix.youneng;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import static java.util.Map.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen in the manifest opens and shows its own view. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        Map<String, Integer> views = Map.ofEntries(entry("WelcomeAt", android.R.id.content),
                entry("MainActivity", R.id.content_frame), entry("ConnectAt", R.id.tv_connectstate),
                entry("CurrDevAt_", R.id.tv_connectstate), entry("FormulaAt", R.id.pull_sc),
                entry("ColorHistoryAt", R.id.lv_colorhis), entry("MyColorAt", R.id.mycolor_container),
                entry("MyMatchColorHistroryActivity_", R.id.lisPtaste), entry("LoginAt", R.id.btn_login),
                entry("FirstLoginAt", R.id.btn_login), entry("GuideActivity", R.id.btn_guide),
                entry("AboutUsAt_", R.id.wv_about), entry("ChangePassAt_", R.id.btn_changepw),
                entry("ContactUsAt_", R.id.contact1), entry("FeatureAt_", R.id.wv_produce),
                entry("FeedbackAt_", R.id.btn_send), entry("ShareAt_", R.id.tv_title),
                entry("UpdateAt_", R.id.tv_title), entry("WXEntryActivity", android.R.id.content));
        logIn("demo");
        app.getTag().colorBoardColor = "FF0000"; // FormulaAt shows the colour board picked before it
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            // Runs main-looper tasks posted with delays of up to 100 ms, so views a screen shows
            // late are in place before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // info.name is fully qualified, and the text after the last dot is the map key:
            // com.zenmerix.youneng.login.LoginAt gives LoginAt. The full name is the failure
            // message.
            assertTrue(info.name, a.findViewById(views.get(info.name.substring(info.name.lastIndexOf('.') + 1))).isShown());
        }
        // ColorHistoryAt shares activity_colorhistory with MyColorAt's lists: its title shows
        ColorHistoryAt history = Robolectric.buildActivity(ColorHistoryAt.class).setup().get();
        TextView title = history.findViewById(R.id.tv_title);
        assertEquals("配色历史", title.getText().toString());
        assertTrue(title.isShown());
        // MyColorAt: each tab shows its own list
        MyColorAt my = Robolectric.buildActivity(MyColorAt.class).setup().get();
        android.view.ViewGroup lists = my.findViewById(R.id.mycolor_container);
        // The order is history, formula, history; the pass back to history checks that leaving the
        // formula tab hides its list again.
        int[] tabs = {R.id.tv_tab_history, R.id.tv_tab_formula, R.id.tv_tab_history};
        for (int i = 0; i < 3; i++) {
            click(my, tabs[i]);
            assertEquals(i != 1, lists.getChildAt(0).findViewById(R.id.pull_refresh).isShown());
            // The formula list, child 1, is only checked from i = 1 on. At i = 1 it must show
            // while the history list hides, and at i = 2 the reverse holds.
            if (i > 0) assertEquals(i == 1, lists.getChildAt(1).findViewById(R.id.pull_refresh).isShown());
        }
    }
}
