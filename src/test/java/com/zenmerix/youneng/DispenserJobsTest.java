/*
 * Runs the app flows that send commands to the fake dispenser and checks what it received. The
 * flows are opening and closing the material box from settings, running a saved "my formula",
 * refusing to continue after a stock shortage, and a custom match that is then saved as a my
 * formula. mainScreen logs in, connects through the connect screen and builds MainActivity from
 * the intent that "use" started. myFormulas opens MyColorAt's formula tab and waits for its
 * adapter. formulas unwraps that adapter from the header wrapper, and runs flattens the
 * dispenser's recorded runs into "code=steps" pairs joined by commas.
 */
package com.zenmerix.youneng;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmerix.youneng.adapter.MyFormulaAdapter;
import com.zenmerix.youneng.views.AlertAddMyCustomFormulaDialog;
import com.zenmerix.youneng.views.AlertNotEnoughDialog;
import com.zenmerix.youneng.views.TipCloseBoxDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that drive the dispenser: the box from settings, a my formula's run, the custom match saved as a my formula. */
public class DispenserJobsTest extends AppTestBase {

    private MainActivity mainScreen() throws Exception {
        logIn("demo");
        ConnectAt at = connect(new Intent(app, ConnectAt.class).putExtra("isFirst", 1));
        click(at, R.id.tv_connectuse);
        return Robolectric.buildActivity(MainActivity.class, nextStarted(at)).setup().get();
    }

    /** MyColorAt's my-formula tab, once its list has loaded. */
    private ListView myFormulas(MyColorAt my) throws Exception {
        click(my, R.id.tv_tab_formula);
        // The my-formula fragment's view is the container's second child (index 1) once its tab
        // has been tapped.
        View fm = ((ViewGroup) my.findViewById(R.id.mycolor_container)).getChildAt(1);
        ListView list = ((PullToRefreshListView) fm.findViewById(R.id.pull_refresh)).getRefreshableView();
        // formulas returns null until the list has a header-wrapped MyFormulaAdapter, so this
        // waits for the load to finish.
        waitFor(() -> formulas(list) != null);
        return list;
    }

    private MyFormulaAdapter formulas(ListView list) {
        // The pull-to-refresh list has a header, so ListView wraps the real adapter in a
        // HeaderViewListAdapter. Anything else gives null.
        Object a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
        return a instanceof MyFormulaAdapter ? (MyFormulaAdapter) a : null;
    }

    /** Taps the list's item (the list has a header row) and confirms. */
    private void run(ListView list, int item) {
        // The header takes position 0, so item n is at position n + 1. No row view is passed.
        list.performItemClick(null, item + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    }

    private String runs() {
        // Example: two runs give "CX201=221000,CX202=18000".
        return dispenser.runs().stream().map(r -> r[0] + "=" + r[1]).collect(Collectors.joining(","));
    }

    @Test
    public void settingsBindTheDeviceAndOpenAndCloseTheBox() throws Exception {
        logIn("demo");
        // The controller is kept so that MainActivity can be paused, stopped and restarted around
        // the connect screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.iv_left_setting);
        TextView device = main.findViewById(R.id.tv_settings_currentdev);
        // Before binding, opening the box with Bluetooth off gives no_bt2. Closing it with
        // Bluetooth on but no connection gives device_can_not_use_status.
        assertEquals("未绑定", device.getText().toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(main, R.id.openBtn);
        assertEquals(main.getString(R.string.no_bt2), ShadowToast.getTextOfLatestToast());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(main, R.id.closeBtn);
        assertEquals(main.getString(R.string.device_can_not_use_status), ShadowToast.getTextOfLatestToast());

        // bind device: connect HC-05, "use" returns to the settings, which show it
        click(main, R.id.settings_bind_devicer);
        // MainActivity is stopped as if the connect screen covered it. It is restarted after
        // "use", which finishes ConnectAt instead of starting a new main screen, and the settings
        // then show the bound device's name.
        controller.pause().stop();
        ConnectAt at = connect(nextStarted(main));
        click(at, R.id.tv_connectuse);
        assertTrue(at.isFinishing());
        controller.restart().resume();
        assertEquals("HC-05", device.getText().toString());

        click(main, R.id.openBtn);
        waitForToast("物料箱已打开");
        assertTrue(dispenser.boxOpen());
        click(main, R.id.closeBtn);
        waitForToast("物料箱已合上");
        assertFalse(dispenser.boxOpen());

        // a reply that is not the dispenser's answer ends the command with a tip
        shadowOf(app.getBluetoothSocket()).getInputStreamFeeder().write(new byte[9]);
        click(main, R.id.openBtn);
        waitForToast("配色机回复错误，请检查设备");
    }

    @Test
    public void myFormulaRunsOnTheDispenser() throws Exception {
        MainActivity main = mainScreen();
        main.mMainFm.getView().findViewById(R.id.iv_right).performClick();
        ListView list = myFormulas(Robolectric.buildActivity(MyColorAt.class, nextStarted(main)).setup().get());
        // the second row (seed formula 1): titanium white 110(+0.5)ml, carbon black 9ml; steps = amount x 2000
        run(list, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipCloseBoxDialog);
        assertEquals("CX201=221000,CX202=18000", runs());
        // After the run the server is told that formula 1 was just used, and the list then puts it
        // first.
        assertEquals("1", server.received("updateMyFormulaLastTime").get(0).get("id"));
        // the one just used comes first
        waitFor(() -> "1".equals(formulas(list).mList.get(0).id));
    }

    @Test
    public void stockCheckPairsPastesByCodeAndAShortageIsNotContinued() throws Exception {
        logIn("demo");
        // my formula 2: phthalo blue is in bucket 4 (CX204), needs 300ml, the bucket holds 250ml;
        // before it a paste whose bucket the device does not have
        server.state().getAsJsonArray("buckets").get(3).getAsJsonObject().addProperty("capacity", "250");
        JsonArray sjs = server.state().getAsJsonArray("myFormulas").get(1).getAsJsonObject().getAsJsonArray("sjs");
        sjs.get(1).getAsJsonObject().addProperty("value", "300");
        JsonObject unknown = sjs.get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("code", "CX299");
        sjs.set(0, unknown);
        // a formula screen stays open under my colours
        openFormula("2");
        ListView list = myFormulas(Robolectric.buildActivity(MyColorAt.class).setup().get());
        // Item 0, the first formula row, is run and then confirmed.
        run(list, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertNotEnoughDialog);
        String tip = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog5_1)).getText().toString();
        assertTrue(tip, tip.contains("酞青蓝") && tip.contains("300"));
        // "continue" does not run the formula screen's formula
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_5_button_go).performClick();
        // Waits one second of real time so that any background run could reach the server. No
        // machineStep request may appear, not even one for the formula screen that is still open.
        Thread.sleep(1000);
        assertTrue(server.received("machineStep").isEmpty());
    }

    @Test
    public void customMatchRunsAndIsSavedAsMyFormula() throws Exception {
        MainActivity main = mainScreen();
        click(main, R.id.iv_custom_match_color);
        LinearLayout rows = main.findViewById(R.id.ll_custom_match);
        waitFor(() -> rows.getChildCount() == 8);
        click(main, R.id.btn_custom_match);
        // With every amount empty, the first toast asks for paste amounts. With amounts but no
        // barrel size and count, the second toast asks for those.
        assertEquals("请输入色浆用量", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_custom_match_amount)).setText("2");
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_custom_match_amount)).setText("1.5");
        click(main, R.id.btn_custom_match);
        assertEquals("请输入桶规格和桶数", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_barrel_standard)).setText("1000");
        ((EditText) main.findViewById(R.id.et_barrel_num)).setText("2");
        click(main, R.id.btn_custom_match);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertAddMyCustomFormulaDialog);
        // The amounts 2 and 1.5 give 4000 and 3000 steps, which is amount × 2000, the same ratio
        // as in the my-formula run.
        assertEquals("CX201=4000,CX204=3000", runs());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_9_button_add).performClick();
        waitForToast("已添加到我的配方");
        main.mMainFm.getView().findViewById(R.id.iv_right).performClick();
        ListView list = myFormulas(Robolectric.buildActivity(MyColorAt.class, nextStarted(main)).setup().get());
        // Row 0 is the formula just saved. It shows the barrel size and count as they were
        // entered, one paste row for each of the two pastes, and a hidden company field.
        View row = formulas(list).getView(0, null, list);
        assertEquals("1000ml", ((TextView) row.findViewById(R.id.barrelStandard)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.barrelNum)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_hiscompany).getVisibility());
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.sjLayout)).getChildCount());
    }
}
