/*
 * Runs colour matches from the formula screen against the test server and the connected dispenser.
 * The tests open a formula at a given weight and click start, then read the dispenser's recorded
 * runs, the server's received requests and stock, and whichever dialog comes up next. The first
 * test follows the whole flow: dispensing, the history log, an adjustment that dispenses only the
 * changed paste, and saving to my formulas. The second covers the stops before a run: no weight,
 * paste short of the needed amount, and Bluetooth off once the steps have been fetched.
 */
package com.zenmerix.youneng;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmerix.youneng.device.Dispenser;
import com.zenmerix.youneng.views.AdjustFormulaDialog;
import com.zenmerix.youneng.views.AlertAddMyFormulaDialog;
import com.zenmerix.youneng.views.AlertAdjustFormulaDialog;
import com.zenmerix.youneng.views.AlertNotEnoughDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The colour match run from the formula screen (job 9). */
public class MatchTest extends AppTestBase {

    /**
     * Reads the text of the view with this id under parent. It throws ClassCastException if that
     * view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Requires the latest dialog to be both of this type and showing, so an earlier dismissed
     * dialog of the same type does not match.
     */
    private <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * Formats each run as code=amount from r[0] and r[1]. The dispenser's order is kept, so
     * assertions also check the order of dispensing.
     */
    private static List<String> runs(Dispenser d) {
        return d.runs().stream().map(r -> r[0] + "=" + r[1]).collect(Collectors.toList());
    }

    @Test
    public void matchRunsFormulaSavesHistoryThenAdjustsAndAddsToMyFormulas() throws Exception {
        logIn("demo");
        // At weight 2 the titanium white row shows 25, matching 12.5 per kg times 2.
        FormulaAt at = openFormula("2");
        View row = ((LinearLayout) at.findViewById(R.id.container)).getChildAt(0);
        assertEquals("钛白 25", text(row, R.id.tv_devnum) + " " + text(row, R.id.tv_devml));
        // The dispenser is connected before start is clicked, so the run reaches it.
        connect(new Intent().putExtra("isFirst", 1));

        click(at, R.id.tv_startcolor);
        AlertAdjustFormulaDialog ask = waitForDialog(AlertAdjustFormulaDialog.class);
        // Three runs in formula row order, with the amounts as sent to the dispenser.
        assertEquals(Arrays.asList("CX201=50000", "CX207=3200", "CX203=1200"), runs(dispenser));
        // The log request is sent asynchronously, so the test waits for it before reading it.
        waitFor(() -> !server.received("log").isEmpty());
        Map<String, String> log = server.received("log").get(0);
        assertEquals("配色 2 1 101", log.get("operation") + " " + log.get("weight") + " " + log.get("formula_id") + " " + log.get("skid"));
        // 1475 is 1500 minus the 25 just dispensed.
        assertEquals(1475, server.stock("CX201"), 0.001);

        ask.findViewById(R.id.dialog_8_button_set).performClick();
        AdjustFormulaDialog adjust = waitForDialog(AdjustFormulaDialog.class);
        ListView list = adjust.findViewById(R.id.lv_custom);
        waitFor(() -> list.getChildCount() == 3);
        View yellow = list.getChildAt(1);
        // Three plus presses and one minus give a net of two steps, shown as +0.2, so each press
        // moves the value by 0.1.
        for (int id : new int[] {R.id.iv_custom_plus, R.id.iv_custom_plus, R.id.iv_custom_plus, R.id.iv_custom_minus}) {
            yellow.findViewById(id).performClick();
        }
        assertEquals("中黄 1.6(+0.2)", text(yellow, R.id.tv_item_custom_name) + " " + text(yellow, R.id.tv_item_custom_value));
        adjust.findViewById(R.id.dialog_custom1_button_ok).performClick();
        AlertAddMyFormulaDialog add = waitForDialog(AlertAddMyFormulaDialog.class);
        // Runs past the first three come from the adjustment. With zero amounts dropped, only the
        // yellow paste's extra amount is dispensed.
        List<String> extra = runs(dispenser).subList(3, runs(dispenser).size());
        extra.removeIf(r -> r.endsWith("=0"));
        assertEquals(Arrays.asList("CX207=400"), extra);// only the adjusted amount

        // The saved formula repeats the weight, formula id and skid of the run. Its sjs JSON lists
        // each paste's value and its adjustment as set.
        add.findViewById(R.id.dialog_9_button_add).performClick();
        waitForToast("已添加到我的配方");
        Map<String, String> mine = server.received("addFormula").get(0);
        assertEquals("2 1 101", mine.get("weight") + " " + mine.get("formula_id") + " " + mine.get("skid"));
        JsonArray sjs = JsonParser.parseString(mine.get("sjs")).getAsJsonArray();
        JsonObject yellowSj = sjs.get(1).getAsJsonObject();
        assertEquals("CX207 1.6 0.2", yellowSj.get("code").getAsString() + " " + yellowSj.get("value").getAsString() + " " + yellowSj.get("set").getAsString());
        // The unadjusted titanium white is saved with set 0.
        assertEquals("0", sjs.get(0).getAsJsonObject().get("set").getAsString());
    }

    @Test
    public void noWeightOrNotEnoughPasteStopsBeforeTheRun() throws Exception {
        logIn("demo");
        // With an empty weight, start only shows the format toast.
        FormulaAt at = openFormula("");
        click(at, R.id.tv_startcolor);
        assertEquals("请输入正确的KG重量,如:6.50", ShadowToast.getTextOfLatestToast());
        ((EditText) at.findViewById(R.id.et_search)).setText("120");// titanium white 12.5 x 120 = 1500ml, all the bucket holds
        // At 120 the tip names titanium white and 1500. Only checkSj has been asked, and no steps
        // yet.
        click(at, R.id.tv_startcolor);
        AlertNotEnoughDialog dialog = waitForDialog(AlertNotEnoughDialog.class);
        String tip = text(dialog.getWindow().getDecorView(), R.id.tv_dialog5_1);
        assertTrue(tip, tip.contains("钛白") && tip.contains("1500"));
        assertTrue(server.received("checkSj").size() == 1 && server.received("machineStep").isEmpty());
        dialog.findViewById(R.id.dialog_5_button_check).performClick();
        // The check button opens the main screen with targetFmName ColorStateFm.
        assertEquals("ColorStateFm", nextStarted(at).getStringExtra("targetFmName"));

        // Choosing go requests the steps before Bluetooth is checked.
        click(at, R.id.tv_startcolor);// continue: asks for the steps, but Bluetooth is off
        waitForDialog(AlertNotEnoughDialog.class).findViewById(R.id.dialog_5_button_go).performClick();
        waitForToast("蓝牙未打开，请先打开蓝牙");
        // The capacities are per kg times 120: 12.5 gives 1500, 0.8 gives 96 and 0.3 gives 36.
        assertEquals("{\"CX201\":\"1500\",\"CX207\":\"96\",\"CX203\":\"36\"}", server.received("machineStep").get(0).get("capacities"));
    }
}
