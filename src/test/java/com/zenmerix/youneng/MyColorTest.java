/*
 * Checks the two list tabs of MyColorAt, and ColorHistoryAt, against the test server's state.
 * addOlder grows the server's lists so that paging is exercised. drag pulls up for the next page
 * or down for a refresh, and the tests count rows, which include the header and footer. offline
 * points HTTPS at an unreachable proxy, so failedPageAgain can check that a failed page is asked
 * for again, and the @After method clears it for every test. Opening an item needs a confirmation
 * dialog, then a getFormulaById request and a FormulaAt intent. The my-formulas test also scrolls
 * to check that recycled rows of its two kinds show their own fields.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12 (lists): my colours' history tab (paging, item -> formula) and my formulas tab (paging). */
public class MyColorTest extends ListTestBase {

    /** n more older copies of the first two records of the server's list, in turn. */
    private void addOlder(String kind, String time, int n) {
        // Copies alternate between records 0 and 1 via i % 2. Ids count up from 100, and the time
        // field gets 1700000000 + i, so each copy has a distinct id and time.
        JsonArray all = server.state().getAsJsonArray(kind);
        for (int i = 0; i < n; i++) {
            JsonObject o = all.get(i % 2).getAsJsonObject().deepCopy();
            o.addProperty("id", String.valueOf(100 + i));
            o.addProperty(time, 1700000000 + i);
            all.add(o);
        }
    }

    /** While off, requests find no route to the service, as on a dropped network. */
    private static void offline(boolean off) {
        // Sets the JVM-wide HTTPS proxy to local port 9, so HTTPS connections opened meanwhile go
        // there instead of to the service. Clearing only the host is enough, because the port is
        // not used without a host.
        if (off) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        } else {
            System.clearProperty("https.proxyHost");
        }
    }

    /**
     * Runs after each test, even one that fails while offline, so the proxy setting does not leak
     * into later tests.
     */
    @After
    public void online() {
        offline(false);
    }

    /** A page that failed to load is asked for again by the next pull up. */
    private void failedPageAgain(View page, String action) throws Exception {
        // The count is taken first, because the failed pull never reaches the server and only the
        // retry adds a request.
        int asked = server.received(action).size();
        offline(true);
        drag(pull(page), -600);
        waitForToast(app.getString(R.string.no_network));
        offline(false);
        drag(pull(page), -600);
        waitFor(() -> server.received(action).size() == asked + 1);
        // The retry must ask for page 3 again rather than skip ahead.
        assertEquals("3", server.received(action).get(asked).get("curPage"));
    }

    @Test
    public void historyPagesAndOpensFormula() throws Exception {
        // With these 21 copies the list fills one page of 20 and a second page of 3, for 23
        // records.
        addOlder("history", "time", 21);
        logIn("demo");
        MyColorAt my = Robolectric.buildActivity(MyColorAt.class).setup().get();
        waitFor(() -> list(page(my, 0)).getCount() == 20 + 2);
        // 20 a page (the counts include the list's header and footer); newest first, with the names the server adds
        List<String> shown = texts(list(page(my, 0)));
        assertTrue(shown.containsAll(List.of("华彩涂料", "华彩家居漆", "内墙乳胶漆", "国标色卡", "天蓝", "象牙白")));
        // 天蓝 must be listed before 象牙白.
        assertTrue(shown.indexOf("天蓝") < shown.indexOf("象牙白"));

        drag(pull(page(my, 0)), -600);
        waitFor(() -> list(page(my, 0)).getCount() == 23 + 2);
        // Index 1 is the second request, the pull-up for page 2.
        assertEquals("2", server.received("history").get(1).get("curPage"));
        drag(pull(page(my, 0)), -600);
        // A third pull finds nothing more, so the count stays at 23 rows plus header and footer.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23 + 2, list(page(my, 0)).getCount());
        failedPageAgain(page(my, 0), "history");

        // an item: confirm, then its formula by id, with its names
        drag(pull(page(my, 0)), 600);
        // The refresh is the fifth request: pages 1 to 3, the retried page 3, then this one. The
        // count drops back to 22, so a refresh replaces the rows instead of appending.
        waitFor(() -> server.received("history").size() == 5 && list(page(my, 0)).getCount() == 22);
        tap(list(page(my, 0)), "象牙白");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
        // The confirmed item's id 1 is sent to getFormulaById.
        assertEquals("1", server.received("getFormulaById").get(0).get("id"));
        Intent next = nextStarted(my);
        FormulaAt formula = Robolectric.buildActivity(FormulaAt.class, next).setup().get();
        // The formula screen loads its rows asynchronously, so the test waits for an amount to
        // appear.
        waitFor(() -> texts(formula.findViewById(R.id.container)).contains("250"));
        assertTrue(texts(formula.getWindow().getDecorView()).containsAll(List.of("华彩涂料", "内墙乳胶漆", "国标色卡", "象牙白", "钛白")));
    }

    @Test
    public void colorHistoryAtRowOpensFormulaOnConfirm() throws Exception {
        logIn("demo");
        ColorHistoryAt at = Robolectric.buildActivity(ColorHistoryAt.class).setup().get();
        // This screen's list is lv_colorhis rather than pull_refresh, so the list() helpers do not
        // apply.
        AbsListView rows = ((PullToRefreshListView) at.findViewById(R.id.lv_colorhis)).getRefreshableView();
        waitFor(() -> texts(rows).contains("象牙白"));
        tap(rows, "天蓝");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        // Cancel closes the dialog without sending a request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(rows, "象牙白");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> shadowOf(at).peekNextStartedActivity() != null);
        assertEquals(FormulaAt.class.getName(), nextStarted(at).getComponent().getClassName());
        // Only the confirmed row's id is requested.
        assertEquals(List.of("1"), server.received("getFormulaById").stream().map(p -> p.get("id")).collect(Collectors.toList()));
    }

    @Test
    public void myFormulasPage() throws Exception {
        // 19 copies give 20 rows on the first page and 1 on the second.
        addOlder("myFormulas", "last_time", 19);
        logIn("demo");
        MyColorAt my = Robolectric.buildActivity(MyColorAt.class).setup().get();
        click(my, R.id.tv_tab_formula);
        // Both pages stay children of the container, and the tab switches which one is shown.
        assertTrue(page(my, 1).isShown() && !page(my, 0).isShown());
        waitFor(() -> list(page(my, 1)).getCount() == 20 + 2);
        assertTrue(texts(list(page(my, 1))).containsAll(List.of("1000ml", "钛白", "酞青蓝")));
        // scrolled through: rows drawn again on views of the other kind show their own fields (barrel or company)
        AbsListView rows = list(page(my, 1));
        // Thirty steps of 150 px scroll far enough to recycle row views. Every row must be empty
        // or show the barrel size or the company.
        for (int step = 0; step < 30; step++) {
            rows.scrollListBy(150);
            idle(10);
            for (int i = 0; i < rows.getChildCount(); i++) {
                List<String> row = texts(rows.getChildAt(i));
                assertTrue(row.toString(), row.isEmpty() || row.contains("1000ml") || row.contains("华彩涂料"));
            }
        }
        drag(pull(page(my, 1)), -600);
        waitFor(() -> list(page(my, 1)).getCount() == 21 + 2);
        // Index 1 is the pull-up for page 2.
        assertEquals("2", server.received("getMyFormulaList").get(1).get("curPage"));
        failedPageAgain(page(my, 1), "getMyFormulaList");
    }

    /** The tab's page: 0 history, 1 my formulas. */
    private static View page(MyColorAt my, int i) {
        // Child 0 is the history page and child 1 is my formulas. Both exist at once.
        return ((ViewGroup) my.findViewById(R.id.mycolor_container)).getChildAt(i);
    }
}
