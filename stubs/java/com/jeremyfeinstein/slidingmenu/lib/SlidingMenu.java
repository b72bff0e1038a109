// Stand-in for the SlidingMenu library (not served by any registry): a menu behind the content, shown by moving the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View mBehind, mAbove;
    private Drawable mShadow;
    private int mOffset, mShadowWidth, mTouchMode;
    private final int mSlop;
    private boolean mShowing, mMoved;
    private float mDownX, mDownY;

    public SlidingMenu(Context context) {
        super(context);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        if (mAbove != null) {
            removeView(mAbove);
        }
        mAbove = view;
        addView(view);
    }

    public void setMenu(View view) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = view;
        addView(view, 0);
        view.setVisibility(mShowing ? VISIBLE : INVISIBLE);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getDrawable(resId);
    }

    /** The width of content that stays visible while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Nothing fades: the menu does not animate. */
    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void showContent() {
        show(false);
    }

    /**
     * This stub switches at once, whereas the SlidingMenu library's toggle() slides the content
     * over with an animation.
     */
    public void toggle() {
        show(!mShowing);
    }

    private void show(boolean menu) {
        mShowing = menu;
        if (mBehind != null) {
            mBehind.setVisibility(menu ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (mBehind != null) {
            mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mOffset), MeasureSpec.EXACTLY), hs);
        }
        if (mAbove != null) {
            mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, x = mShowing ? w - mOffset : 0;
        if (mBehind != null) {
            mBehind.layout(0, 0, Math.max(0, w - mOffset), b - t);
        }
        if (mAbove != null) {
            mAbove.layout(x, 0, x + w, b - t);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowing && mShadow != null && mAbove != null) {
            mShadow.setBounds(mAbove.getLeft() - mShadowWidth, 0, mAbove.getLeft(), getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mMoved = false;
        }
        // While the menu shows, touches on the content part only close it.
        if (mShowing && mAbove != null && mDownX >= mAbove.getLeft()) {
            return true;
        }
        return a == MotionEvent.ACTION_MOVE && drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int a = e.getActionMasked();
        if (a == MotionEvent.ACTION_MOVE) {
            drag(e);
        } else if (a == MotionEvent.ACTION_UP && !mMoved && mShowing) {
            showContent();
        }
        return true;
    }

    /** A horizontal swipe right opens the menu, left closes it; true once this gesture did so. */
    private boolean drag(MotionEvent e) {
        float dx = e.getX() - mDownX;
        if (mMoved || Math.abs(dx) < mSlop || Math.abs(dx) < Math.abs(e.getY() - mDownY)) {
            return mMoved;
        }
        // In this stub, any touch mode other than TOUCHMODE_FULLSCREEN stops a swipe from opening
        // the menu. The library's default margin mode still opens it from a swipe that starts at
        // the content's edge.
        if (dx > 0 == mShowing || !mShowing && mTouchMode != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        mMoved = true;
        toggle();
        return true;
    }
}
