package com.zenmerix.youneng;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Screen helpers for the list screens: texts shown, taps on rows, pulls on the pull-to-refresh views. */
public abstract class ListTestBase extends AppTestBase {

    /**
     * Only the main looper's clock moves; no real time passes.
     */
    protected void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of the visible TextViews under v, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE subtrees are skipped whole. Empty TextViews still add "".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    protected static PullToRefreshBase<?> pull(View root) {
        return (PullToRefreshBase<?>) root.findViewById(R.id.pull_refresh);
    }

    protected static AbsListView list(View root) {
        return (AbsListView) pull(root).getRefreshableView();
    }

    protected static PullToRefreshBase<?> pull(Fragment f) {
        return pull(f.getView());
    }

    protected static AbsListView list(Fragment f) {
        return list(f.getView());
    }

    /** Taps the row showing the text, as a finger would (its own click listener or the list's item click). */
    protected void tap(AbsListView v, String text) {
        // Idles first so the list has laid out its rows.
        idle(100);
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (texts(c).contains(text)) {
                // A row's own click listener wins. Otherwise the adapter position is the first
                // visible position plus the child index, so headers count.
                if (c.hasOnClickListeners()) c.performClick();
                else v.performItemClick(c, v.getFirstVisiblePosition() + i, 0);
                idle(100);
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(v));
    }

    /** Drags a finger dy pixels over the pull-to-refresh view (dy < 0: pull up at the list's end). */
    protected void drag(PullToRefreshBase<?> v, int dy) {
        View inner = v.getRefreshableView();
        if (inner instanceof AbsListView) { // to the first or last row (a list's footer can't be selected)
            AbsListView l = (AbsListView) inner;
            // A pull down starts at row 0. A pull up starts at the last row before the footers.
            l.setSelection(dy > 0 ? 0 : l.getCount() - 1 - (l instanceof ListView ? ((ListView) l).getFooterViewsCount() : 0));
        }
        idle(100);
        long t = SystemClock.uptimeMillis();
        // Touches down 10 px from the edge the pull starts from.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves spread the drag over 100 ms, so dy 600 moves 60 px per step.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(100);
    }

    /** Logs in, then drops the screen the login started (the connect screen). */
    @Override
    protected void logIn(String account) throws Exception {
        // Drains every queued start, not only the first.
        super.logIn(account);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Logged in as demo: main screen, 华彩涂料 -> 华彩家居漆 -> 内墙乳胶漆 -> 国标色卡, the colour boards shown. */
    protected MainActivity toBoards() throws Exception {
        logIn("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each level waits for its list to load before its row is tapped.
        waitFor(() -> texts(list(main.mMainFm)).contains("华彩涂料"));
        tap(list(main.mMainFm), "华彩涂料");
        waitFor(() -> texts(list(main.mBrandFm)).contains("华彩家居漆"));
        tap(list(main.mBrandFm), "华彩家居漆");
        waitFor(() -> texts(list(main.mProductFm)).contains("内墙乳胶漆"));
        tap(list(main.mProductFm), "内墙乳胶漆");
        waitFor(() -> texts(list(main.mStandardFm)).contains("国标色卡"));
        tap(list(main.mStandardFm), "国标色卡");
        waitFor(() -> list(main.mColorBoardsFm).getCount() > 0);
        return main;
    }
}
