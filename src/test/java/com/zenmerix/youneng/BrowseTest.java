/*
 * Walks MainActivity's browse chain from the company list down to the colour boards and back,
 * checking each screen against the requests the fake server recorded. Both tests start at the
 * colour-board level through toBoards. The first test checks which parent id each level sent, and
 * then page-by-page loading on pull-up. It also checks that a keyword search replaces the rows
 * instead of adding to them. The second test steps back through Back and the product tag, and each
 * earlier level asks the server again. It also covers the empty-result row and its toast.
 */
package com.zenmerix.youneng;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 7: companies -> brands -> products -> standards -> colour boards; keyword, paging, breadcrumb, Back. */
public class BrowseTest extends ListTestBase {

    @Test
    public void browseDownSearchAndPageBoards() throws Exception {
        // toBoards has made one request of each kind, so index 0 of each received list is the
        // request that the tap on the parent row caused.
        MainActivity main = toBoards();
        // each level asked for the children of the one tapped, and shows only them
        assertEquals("1", server.received("brands").get(0).get("company_id"));
        assertFalse(texts(list(main.mBrandFm)).contains("金虹汽车漆"));
        assertEquals("1", server.received("products").get(0).get("brand_id"));
        assertFalse(texts(list(main.mProductFm)).contains("防锈底漆"));
        assertTrue(main.mColorBoardsFm.isVisible());
        List<String> seen = texts(main.mColorBoardsFm.getView());
        assertTrue(seen.containsAll(List.of("华彩涂料", "华彩家居漆", "内墙乳胶漆", "国标色卡", "象牙白")));
        // Twelve rows is one full first page; the later counts of 24 and 25 are measured from
        // here.
        assertEquals(12, list(main.mColorBoardsFm).getCount());

        // pull up: the next pages are appended, each once
        drag(pull(main.mColorBoardsFm), -600);
        waitFor(() -> list(main.mColorBoardsFm).getCount() == 24);
        drag(pull(main.mColorBoardsFm), -600);
        waitFor(() -> list(main.mColorBoardsFm).getCount() == 25);
        // Request 0 is the first page, so requests 1 and 2 must carry curPage 2 and 3; a repeated
        // page number would fail here.
        List<Map<String, String>> asked = server.received("colorBoards");
        assertEquals("2", asked.get(1).get("curPage"));
        assertEquals("3", asked.get(2).get("curPage"));

        // keyword by the soft keyboard's search key: only the matching boards
        EditText et = main.mColorBoardsFm.getView().findViewById(R.id.et_search);
        et.setText("蓝");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search is the fourth colorBoards request. The count falls from 25 to 3, which shows
        // the result replaced the paged rows and was not appended to them.
        waitFor(() -> server.received("colorBoards").size() == 4 && list(main.mColorBoardsFm).getCount() == 3);
        assertEquals("蓝", server.received("colorBoards").get(3).get("keyword"));
        idle(100);
        assertTrue(texts(list(main.mColorBoardsFm)).containsAll(List.of("天蓝", "湖蓝", "海军蓝")));
    }

    @Test
    public void breadcrumbAndBackStepBack() throws Exception {
        MainActivity main = toBoards();
        back(main);
        // Back from the boards makes the standards fragment current again and hides the boards.
        assertSame(main.mStandardFm, main.mCurrFm);
        assertTrue(main.mStandardFm.isVisible() && !main.mColorBoardsFm.isVisible());
        // A second standards request shows that coming back reloads the level and does not reuse
        // the old rows.
        waitFor(() -> server.received("standards").size() == 2 && texts(list(main.mStandardFm)).contains("国标色卡"));
        // a keyword no standard has: the no-data row, not the last results
        EditText et = main.mStandardFm.getView().findViewById(R.id.et_search);
        et.setText("无此色卡");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(list(main.mStandardFm)).equals(List.of("没有找到相关数据")));
        // The field is emptied before the positive (downward) pull, so the refresh asks again
        // without the failed keyword.
        et.setText("");
        drag(pull(main.mStandardFm), 600);
        waitFor(() -> texts(list(main.mStandardFm)).contains("国标色卡"));
        tap(list(main.mStandardFm), "国标色卡");
        waitFor(() -> list(main.mColorBoardsFm).getCount() > 0);

        // the product tag jumps back to the products, asked again
        main.mColorBoardsFm.getView().findViewById(R.id.select_fm_ll3).performClick();
        idle(100);
        assertSame(main.mProductFm, main.mCurrFm);
        assertTrue(main.mProductFm.isVisible() && !main.mColorBoardsFm.isVisible());
        waitFor(() -> server.received("products").size() == 2 && texts(list(main.mProductFm)).contains("外墙弹性漆"));

        back(main);
        assertTrue(main.mBrandFm.isVisible() && !main.mProductFm.isVisible());
        waitFor(() -> server.received("brands").size() == 2 && texts(list(main.mBrandFm)).contains("华彩工业漆"));

        // a brand with no products: the tip and the no-data row
        server.state().getAsJsonArray("products").remove(2);
        tap(list(main.mBrandFm), "华彩工业漆");
        waitFor(() -> texts(list(main.mProductFm)).equals(List.of("没有找到相关数据")));
        assertEquals(main.getString(R.string.network_no_search), ShadowToast.getTextOfLatestToast());

        // Two Back presses go products to brands, then brands to the company list.
        back(main);
        back(main);
        assertTrue(main.mMainFm.isVisible() && !main.mBrandFm.isVisible());
        waitFor(() -> texts(list(main.mMainFm)).contains("蓝鲸化工"));
    }

    /**
     * Sends only the key-down event, straight to onKeyDown, then idles so the fragment switch is
     * applied before the assertions.
     */
    private void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }
}
