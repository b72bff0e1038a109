/*
 * Exercises the colour-tube screen (mColorStateFm) through the rows it draws: each bucket's level
 * text, progress, bar colour and warning icon; single and select-all selection; washing; and
 * adding paste. open must run first, because it sets main and list, and every row helper reads
 * from them. It logs in, optionally connects the dispenser through the connect screen, then opens
 * the tubes from the left menu and waits for a known bucket row. Two helpers use reflection to
 * reach what the public API does not show: one turns the NumberPicker wheel so that its listener
 * fires, and one reads the fill colour of the bar's GradientDrawable. Results are checked on the
 * screen, in the fake server's stored stock and logs, and in the dispenser's recorded runs.
 */
package com.zenmerix.youneng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmerix.youneng.device.Dispenser;
import com.zenmerix.youneng.views.MyDialog3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Colour tubes: levels and warnings, select / select all, wash, add paste. */
public class ColorTubeTest extends AppTestBase {
    /**
     * Both fields are set by open and read by every row helper; they stay null until open has run.
     */
    private MainActivity main;
    private ListView list;

    /** Logs in, on the connect screen connects the HC-05 (with the dispenser on its socket) and taps "use", or skips it, and opens the colour tubes from the left menu. */
    private void open(boolean connect) throws Exception {
        // Registered before any screen starts, so both the connect screen and a later connection
        // find the dispenser among the bonded devices.
        Dispenser.registerBonded(ConnectTest.ADDRESS);// Bluetooth on, the dispenser in reach
        logIn("demo");
        Intent next = new Intent(app, MainActivity.class);
        // When connecting, MainActivity is built from the intent that the connect screen's "use"
        // started, so it gets whatever extras that screen put on it. Otherwise a plain intent is
        // used.
        if (connect) {
            ConnectAt at = connect(new Intent(app, ConnectAt.class).putExtra("isFirst", 1));
            click(at, R.id.tv_connectuse);
            next = nextStarted(at);
        }
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.mLeftMenuFm.getView().findViewById(R.id.iv_left_color_tube).performClick();
        waitFor(() -> main.mColorStateFm.getView() != null && main.mColorStateFm.isVisible());
        // The PullToRefreshListView wraps the real ListView; its rows are read from
        // getRefreshableView.
        list = ((PullToRefreshListView) main.mColorStateFm.getView().findViewById(R.id.lv_colorstate)).getRefreshableView();
        // Waits until at least one bucket row is laid out, so the tests can use the row helpers
        // right away.
        waitFor(() -> row("钛白") != null);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so the effects that a click posts are applied
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of the bucket with this name. */
    private View row(String dh) {
        // Searches only the children that are laid out now. When no shown row has that name it
        // returns null, and level, tap, selected and colour then throw NullPointerException.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_statenum);
            if (name != null && dh.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private String level(String dh) {
        return ((TextView) row(dh).findViewById(R.id.tv_stateml)).getText().toString();
    }

    private void tap(String dh, int id) {
        row(dh).findViewById(id).performClick();
        idle();
    }

    private boolean selected(String dh) {
        ImageView v = row(dh).findViewById(R.id.iv_stateselect);
        // Selection is read from the resource that the row's icon drawable was created from: the
        // "on" drawable means selected, and any other drawable means not selected.
        return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.color_tube_select_on;
    }

    /** Toolbar (iv_right) and one of its choices: 1 wash, 2 add paste. */
    private void toolbar(int button) {
        main.mColorStateFm.getView().findViewById(R.id.iv_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** In the add dialog turns the wheel to the entry (0 = fill up, 5 = 500ML) and confirms. */
    private void pick(int index) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find((ViewGroup) dialog.getWindow().getDecorView());
        // what a turn of the wheel does: set the value and tell the listener
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(picker, index, true);
        // The positive button confirms the amount that the listener recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static NumberPicker find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof NumberPicker) return (NumberPicker) v;
            // Searches depth first and returns the first NumberPicker it finds; it returns null if
            // the tree has none.
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /** The colour the row's level bar is painted with. */
    private int colour(String dh) throws Exception {
        // The progress layer is a ScaleDrawable around a GradientDrawable. The colour is read from
        // that drawable's private fill paint, which is the colour it actually draws with.
        LayerDrawable bar = (LayerDrawable) ((ProgressBar) row(dh).findViewById(R.id.pb_stateall)).getProgressDrawable();
        GradientDrawable fill = (GradientDrawable) ((ScaleDrawable) bar.findDrawableByLayerId(android.R.id.progress)).getDrawable();
        Field paint = GradientDrawable.class.getDeclaredField("mFillPaint");
        paint.setAccessible(true);
        return ((Paint) paint.get(fill)).getColor();
    }

    @Test
    public void bucketsShowLevelsWarningsAndSelection() throws Exception {
        open(false);
        // The bar shows 1500 of 2000 ml, so the progress is 1500 / 2000 × 100 = 75.
        assertEquals("1500ml/2000ml", level("钛白"));
        assertEquals(75, ((ProgressBar) row("钛白").findViewById(R.id.pb_stateall)).getProgress());
        // Each bar takes the colour of its paste: the white bucket is white and the black bucket
        // is near black.
        assertEquals(0xFFFFFFFF, colour("钛白"));
        assertEquals(0xFF212121, colour("炭黑"));
        // the bars' shape keeps its own colour for the next bar made from it
        assertEquals(0xFFFEA128, ((GradientDrawable) app.getResources().getDrawable(R.drawable.color_tube_progress_bar_shape)).getColor().getDefaultColor());
        // 150 ml (at or below SJ_CAPACITY_SERIOUS_WARNING): the warning, which names the paste
        assertEquals(View.INVISIBLE, row("钛白").findViewById(R.id.iv_statewarn).getVisibility());
        assertEquals(View.VISIBLE, row("铁红").findViewById(R.id.iv_statewarn).getVisibility());
        tap("铁红", R.id.iv_statewarn);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_12);
        // The warning dialog text is the paste name followed by the dialog12_text string.
        assertEquals("铁红" + app.getString(R.string.dialog12_text), tip.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // nothing selected: wash and add paste show the "select a bucket first" dialog
        toolbar(R.id.dialog_2_button_1);
        // With an empty selection, both toolbar choices end in a MyDialog3; neither starts a job.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        toolbar(R.id.dialog_2_button_2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog3);
        ShadowDialog.getLatestDialog().dismiss();

        TextView all = main.mColorStateFm.getView().findViewById(R.id.tv_selectall);
        tap("炭黑", R.id.iv_stateselect);
        assertTrue(selected("炭黑"));
        assertFalse(selected("钛白"));
        // The first select-all tap selects every bucket and switches the label to text_selectall2.
        // The second tap clears every selection, including the one made by tapping the single
        // bucket, and restores text_selectall.
        all.performClick();
        idle();
        assertEquals(app.getString(R.string.text_selectall2), all.getText().toString());
        assertTrue(selected("钛白") && selected("铁红"));
        all.performClick();
        idle();
        assertEquals(app.getString(R.string.text_selectall), all.getText().toString());
        assertFalse(selected("钛白") || selected("炭黑"));

        // a selection but no dispenser connected: the tip, no wash log
        tap("炭黑", R.id.iv_stateselect);
        toolbar(R.id.dialog_2_button_1);
        waitForToast(app.getString(R.string.device_can_not_use_status));
        // Without a connection, no log request reaches the server.
        assertTrue(server.received("log").isEmpty());
    }

    @Test
    public void washRunsSelectedBucketsAndLogsIt() throws Exception {
        open(true);
        tap("钛白", R.id.iv_stateselect);
        tap("铁黄", R.id.iv_stateselect);
        toolbar(R.id.dialog_2_button_1);
        // The wash is finished once the server has stored one wash record.
        waitFor(() -> server.state().getAsJsonArray("washes").size() == 1);
        assertEquals("清洗完成", ShadowToast.getTextOfLatestToast());
        List<String[]> runs = dispenser.runs();
        // There is one dispenser run for each selected bucket, each with that bucket's code and
        // 4000. They come in the bucket order, CX201 then CX203.
        assertEquals(2, runs.size());
        assertEquals("CX201 4000", runs.get(0)[0] + " " + runs.get(0)[1]);
        assertEquals("CX203 4000", runs.get(1)[0] + " " + runs.get(1)[1]);
        // The stored wash lists the codes of both washed buckets.
        assertEquals("[\"CX201\",\"CX203\"]", server.state().getAsJsonArray("washes").get(0).getAsJsonObject().get("codes").toString());
    }

    @Test
    public void addPasteFillsOrAddsAndRefusesOverflow() throws Exception {
        // Bucket index 1 gets a 1600 ml maximum, so its fill-up later stops below 2000.
        server.state().getAsJsonArray("buckets").get(1).getAsJsonObject().addProperty("maxCapacity", "1600");// 炭黑
        open(false);
        tap("铁红", R.id.iv_stateadd);
        // Entry 0 fills the bucket to its maximum; the server's stock for CX205 becomes 2000, and
        // the low-level warning goes away.
        pick(0);
        waitFor(() -> "2000ml/2000ml".equals(level("铁红")));
        assertEquals(2000, server.stock("CX205"), 0);
        assertEquals(View.INVISIBLE, row("铁红").findViewById(R.id.iv_statewarn).getVisibility());

        tap("铁黄", R.id.iv_stateadd);
        // Entry 5 is 500 ml. The bucket shows 1400 afterwards, so it held 1400 − 500 = 900 ml
        // before.
        pick(5);
        waitFor(() -> "1400ml/2000ml".equals(level("铁黄")));
        assertEquals(1400, server.stock("CX203"), 0);

        // 1500 + 600 > 2000: the tip, nothing sent
        tap("钛白", R.id.iv_stateadd);
        // 1500 + 600 = 2100, which is more than the 2000 maximum. The add is refused, no log is
        // sent (the count stays at the two earlier adds) and the stock is unchanged.
        pick(6);
        waitForToast("添加失败，超出了最大容量范围");
        assertEquals(2, server.received("log").size());
        assertEquals(1500, server.stock("CX201"), 0);

        // the toolbar adds a fixed amount to each selected bucket
        tap("钛白", R.id.iv_stateselect);
        tap("炭黑", R.id.iv_stateselect);
        toolbar(R.id.dialog_2_button_2);
        // Entry 3 adds the same amount to each selected bucket. The white bucket goes from 1500 to
        // 1800, so the amount is 300 ml, and the black bucket reaches 1500.
        pick(3);
        waitFor(() -> "1800ml/2000ml".equals(level("钛白")) && "1500ml/1600ml".equals(level("炭黑")));
        assertEquals(1500, server.stock("CX202"), 0);

        // filling up the selected buckets: each to its own maximum
        tap("钛白", R.id.iv_stateselect);
        tap("炭黑", R.id.iv_stateselect);
        toolbar(R.id.dialog_2_button_2);
        // Filling up adds 2000 − 1800 = 200 ml to CX201 and 1600 − 1500 = 100 ml to CX202. The
        // last log maps each code to the amount added, written as a decimal string.
        pick(0);
        waitFor(() -> "2000ml/2000ml".equals(level("钛白")) && "1600ml/1600ml".equals(level("炭黑")));
        List<Map<String, String>> logs = server.received("log");
        // The two values are compared as parsed JSON, so the order of the keys does not matter.
        assertEquals(JsonParser.parseString("{\"CX201\":\"200.0\",\"CX202\":\"100.0\"}"), JsonParser.parseString(logs.get(logs.size() - 1).get("capacitys")));
    }
}
