/*
 * Runs the main screen: a sliding side menu (LeftMenuFm) beside a content frame that shows one
 * screen fragment at a time. onCreate builds one instance of each screen fragment and shows the
 * company list first. Later switches go through changeFm, which hides the old fragment, shows the
 * new one and records it in mCurrFm. onStart reads extras from the latest intent to jump to a
 * screen. onKeyDown uses mCurrFm to walk back through the list screens or to start a two-press
 * exit that shuts down Bluetooth through MyAp.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zenmerix.youneng.fragment.BrandFm;
import com.zenmerix.youneng.fragment.ColorBoardsFm;
import com.zenmerix.youneng.fragment.ColorTubeFm;
import com.zenmerix.youneng.fragment.CompanyFm;
import com.zenmerix.youneng.fragment.CustomMatchColorFm;
import com.zenmerix.youneng.fragment.DevStateFm;
import com.zenmerix.youneng.fragment.LeftMenuFm;
import com.zenmerix.youneng.fragment.ProductFm;
import com.zenmerix.youneng.fragment.SettingFm;
import com.zenmerix.youneng.fragment.StandardFm;
import com.zenmerix.youneng.views.BaseSearchListFm;

public class MainActivity extends SmBaseAt {
    public BrandFm mBrandFm;
    public ProductFm mProductFm;
    public StandardFm mStandardFm;
    public LeftMenuFm mLeftMenuFm;
    public CompanyFm mMainFm;
    public DevStateFm mDevStateFm;
    public ColorTubeFm mColorStateFm;
    public ColorBoardsFm mColorBoardsFm;
    public SettingFm mSettingFm;
    /**
     * The fragment now shown in the content frame. changeFm updates it, and onKeyDown compares it
     * by identity to choose where back leads.
     */
    public Fragment mCurrFm;
    /**
     * Set from the "colorstate" extra in onStart, defaulting to 0. A value of 1 switches to the
     * colour tube screen.
     */
    private int mColorState = 0;
    private int mChangeIcon = 0;
    private int mReturnSetting;
    /**
     * True during the 2-second window after the first back press. A second press inside that
     * window finishes the activity, and mHandler clears the flag when the window ends.
     */
    private boolean isExit = false;
    private MyAp mMyAp;
    private SlidingMenu mSlidingMenu;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com" +
            ".umeng.share");
    public CustomMatchColorFm mCustomFm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        initSdMenu();
        // Each fragment field is null on a new activity instance, so every screen fragment is
        // built once and then reused by changeFm.
        if (mLeftMenuFm == null)
            mLeftMenuFm = new LeftMenuFm(this);
        if (mMainFm == null)
            mMainFm = new CompanyFm(R.string.select_company);
        // Set before any switch so that the first changeFm call hides the company fragment.
        mCurrFm = mMainFm;
        if (mBrandFm == null)
            mBrandFm = new BrandFm();
        if (mProductFm == null)
            mProductFm = new ProductFm();
        if (mStandardFm == null)
            mStandardFm = new StandardFm();
        if (mColorBoardsFm == null)
            mColorBoardsFm = new ColorBoardsFm();
        if (mSettingFm == null)
            mSettingFm = new SettingFm();
        if (mColorStateFm == null)
            mColorStateFm = new ColorTubeFm();
        if (mDevStateFm == null)
            mDevStateFm = new DevStateFm();
        if (mCustomFm == null) {
            mCustomFm = new CustomMatchColorFm();
        }
        // Only the company fragment is placed here. changeFm adds each other fragment the first
        // time it is shown.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, mMainFm);
        ft.commit();

        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mLeftMenuFm)
                .commit();

        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Kept for exit, which uses it to stop the Bluetooth check and close the link.
        mMyAp = (MyAp) getApplication();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the foreground. onNewIntent calls setIntent, so getIntent
        // returns the latest intent; its target fragment is applied once.
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which is why the check below tests
        // for null rather than for empty.
        String targetFmName = "";
        if (intent != null) {
            mColorState = intent.getIntExtra("colorstate", 0);
            mChangeIcon = intent.getIntExtra("changeicon", 0);
            mReturnSetting = intent.getIntExtra("returnSetting", -1);
            targetFmName = intent.getStringExtra("targetFmName");
            intent.removeExtra("targetFmName");
        }
        if (mColorState == 1)
            changeFm(mCurrFm, mColorStateFm, false);
        if (mChangeIcon == 1) {
            mLeftMenuFm.changeIcon(1);
        }
        // Unknown names fall through with no switch.
        if (targetFmName != null) {
            if (targetFmName.equals("SettingFm"))
                changeFm(mCurrFm, mSettingFm, false);
            else if (targetFmName.equals("ColorStateFm")) {
                mLeftMenuFm.clickColorTube();
                mColorStateFm.setFromFormulaAt(true);
            } else if (targetFmName.equals("mainFm")) {
                // Passing true makes changeFm cast the target to BaseSearchListFm and rerun its
                // search.
                changeFm(mCurrFm, mMainFm, true);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public int startGetIconType() {
        return mChangeIcon;
    }

    private void initSdMenu() {
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.f);
    }

    /**
     * Switches by hide/show rather than replace, so each fragment keeps its view and state between
     * visits. It also closes the side menu. With isResearch true, showFm must be a
     * BaseSearchListFm or the cast throws ClassCastException. A null isResearch throws
     * NullPointerException when it is unboxed.
     */
    public void changeFm(Fragment hideFm, Fragment showFm, Boolean isResearch) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(hideFm);
        if (!showFm.isAdded()) {
            ft.add(R.id.content_frame, showFm);
        }
        ft.show(showFm);
        ft.commit();
        getSlidingMenu().showContent();
        mCurrFm = showFm;
        if (isResearch) {
            BaseSearchListFm bf = (BaseSearchListFm) showFm;
            bf.searchMsg();
        }
    }

    /**
     * changeFm adds no back stack entries, so this pops only transactions that were added to the
     * back stack some other way.
     */
    public void fmPopBack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled, so the system never finishes the activity on
        // its own. Every other key goes to the superclass.
        boolean isGood = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the list chain in reverse. For example, ColorBoards goes to Standard,
            // then Product, then Brand, then Main, and a further press starts the exit prompt. A
            // screen not listed here, such as DevStateFm, does nothing on back.
            if (mCurrFm == mMainFm || mCurrFm == mSettingFm || mCurrFm == mCustomFm) {
                exit();
            } else if (mCurrFm == mColorStateFm) {
                mColorStateFm.back();
            } else if (mCurrFm == mBrandFm) {
                changeFm(mCurrFm, mMainFm, true);
            } else if (mCurrFm == mProductFm) {
                changeFm(mCurrFm, mBrandFm, true);
            } else if (mCurrFm == mStandardFm) {
                changeFm(mCurrFm, mProductFm, true);
            } else if (mCurrFm == mColorBoardsFm) {
                changeFm(mCurrFm, mStandardFm, true);
            }
        } else {
            isGood = super.onKeyDown(keyCode, event);
        }
        return isGood;
    }

    /**
     * Needs two presses within 2000 ms. The first shows a toast and schedules the reset. The
     * second stops the check thread before closing the socket, so the disconnect broadcast this
     * causes sees stop set and does not trigger a reconnect.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getString(R.string.exit_text), Toast.LENGTH_SHORT).show();

            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mMyAp.stopbtcheck();
            mMyAp.turnOffBt();
            mMyAp.turnOffBt2();
            mMyAp.unregisterRev();
            finish();
        }
    }

    /**
     * Created during field initialisation on the UI thread, so it is bound to the main looper. Any
     * message it receives clears isExit.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      /*使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
