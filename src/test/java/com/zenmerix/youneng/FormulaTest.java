package com.zenmerix.youneng;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenmerix.youneng.utils.JsonStringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: a colour board's formula: rows for the weight, weight edits, price, refresh, reset colour, history. */
public class FormulaTest extends ListTestBase {

    private FormulaAt formula;

    /** A formula without pastes: its tip, and a weight edit shows no rows. Replies are read as objects, anything else as empty. */
    @Test
    public void formulaWithoutPastes() throws Exception {
        // Without "sj" the formula has no pastes.
        server.state().getAsJsonArray("formulas").get(0).getAsJsonObject().remove("sj");
        MainActivity main = toBoards();
        tap(list(main.mColorBoardsFm), "象牙白");
        formula = Robolectric.buildActivity(FormulaAt.class, nextStarted(main)).setup().get();
        waitFor(() -> rows().equals(List.of("没有找到相应色浆数据")));
        ((EditText) formula.findViewById(R.id.et_search)).setText("10");
        // A weight edit on a formula without pastes shows the empty tip, not rows.
        assertEquals(List.of("暂无数据"), rows());

        // An array given to the map parser gives an empty map. In a list, non-object items become
        // empty maps and a non-array gives an empty list. Numbers come back as strings ("1").
        assertEquals(Map.of(), JsonStringUtils.jsonToHmParser("[1]"));
        assertEquals(List.of(Map.of("a", "1"), Map.of()), JsonStringUtils.jsonArrayToListHmParser("[{\"a\":1},2]"));
        assertEquals(List.of(), JsonStringUtils.jsonArrayToListHmParser("{\"a\":1}"));
    }

    private List<String> rows() {
        return texts(formula.findViewById(R.id.container));
    }

    @Test
    public void formulaForWeightPriceRefreshAndLinks() throws Exception {
        MainActivity main = toBoards();
        tap(list(main.mColorBoardsFm), "象牙白");
        Intent next = nextStarted(main);
        assertEquals(FormulaAt.class.getName(), next.getComponent().getClassName());
        formula = Robolectric.buildActivity(FormulaAt.class, next).setup().get();
        waitFor(() -> rows().contains("钛白"));
        // The colour board tapped is asked for by its skid.
        assertEquals("101", server.received("getFormula").get(0).get("skid"));
        assertTrue(texts(formula.getWindow().getDecorView()).containsAll(List.of("华彩涂料", "华彩家居漆", "内墙乳胶漆", "国标色卡", "象牙白")));
        // 20 kg: yl x weight per paste
        assertEquals(List.of("钛白", "", "250", "中黄", "", "16", "铁黄", "", "6"), rows());

        EditText weight = formula.findViewById(R.id.et_search);
        weight.setText("10");
        // Halving the weight halves each amount: 250 -> 125, 16 -> 8, 6 -> 3.
        assertEquals(List.of("钛白", "", "125", "中黄", "", "8", "铁黄", "", "3"), rows());

        // price: weight x sum(dj x yl) = 10 x 0.751
        click(formula, R.id.iv_check_price);
        // Checking the price rewrites the weight with two decimals.
        assertEquals("10.00", weight.getText().toString());
        View price = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 10 x 0.751 = 7.51 in total; 0.751 shown rounded as 0.75.
        assertTrue(texts(price).containsAll(List.of("￥7.51", "￥0.75")));
        ShadowDialog.getLatestDialog().dismiss();
        weight.setText("0.5");
        click(formula, R.id.iv_check_price);
        // A weight of 0.5 is refused with the format tip, and no price dialog opens.
        assertEquals("请输入正确的KG重量,如:6.50", ShadowToast.getTextOfLatestToast());
        // Restored so the refresh below multiplies by 10.
        weight.setText("10.00");

        // pull down: asked again, the new amounts shown
        server.state().getAsJsonArray("formulas").get(0).getAsJsonObject().getAsJsonArray("sj")
                .get(0).getAsJsonObject().addProperty("yl", "13");
        drag((PullToRefreshBase<?>) formula.findViewById(R.id.pull_sc), 600);
        // The new yl 13 x 10 kg = 130.
        waitFor(() -> rows().contains("130"));
        // One request for the first load and one for the pull.
        assertEquals(2, server.received("getFormula").size());

        click(formula, R.id.iv_right);
        assertEquals(MyColorAt.class.getName(), nextStarted(formula).getComponent().getClassName());

        // the same colour board under a product it has no formula for: no rows
        app.getFornula().cpid = "1002";
        // The formula screen reads the product from the app's shared getFornula state, so changing
        // cpid before building it changes what is asked for.
        FormulaAt other = Robolectric.buildActivity(FormulaAt.class).setup().get();
        waitFor(() -> texts(other.findViewById(R.id.container)).contains("没有找到相应配色数据"));

        // reset colour: back to the company list, asked again
        click(formula, R.id.tv_reset_color);
        // Reset colour finishes the formula screen and starts the main screen.
        assertTrue(formula.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, nextStarted(formula)).setup().get();
        // Lets the main screen's fragment switch run before visibility is checked.
        idle(100);
        assertTrue(again.mMainFm.isVisible());
        waitFor(() -> texts(list(again.mMainFm)).contains("华彩涂料"));
    }
}
