/*
 * Hosts two list fragments in one container and switches between them without recreating them.
 * showFm hides the current fragment, adds the target the first time it is shown, shows it and runs
 * the transaction at once. It then collapses a header part that both lists inflate and recolours
 * the two tabs. onStart repeats the collapse, and the back icon closes the screen.
 */
package com.zenmerix.youneng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenmerix.youneng.fragment.ColorHistoryFm;
import com.zenmerix.youneng.fragment.MyFormulaFm;

/**
 * 我的配色：“配色历史”(ColorHistoryFm) 和“我的配方”(MyFormulaFm) 两个标签，
 * 同一容器里一次显示一个（hide/show，同 MainActivity.changeFm）。
 */
public class MyColorAt extends BaseActivity implements View.OnClickListener {
	private ColorHistoryFm mHistoryFm = new ColorHistoryFm();
	private MyFormulaFm mFormulaFm = new MyFormulaFm();
	/**
	 * The fragment on screen; null until the first showFm, so that call has nothing to hide.
	 */
	private Fragment mCurrFm;
	private TextView mTvHistory, mTvFormula;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycolor);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mTvHistory = (TextView) findViewById(R.id.tv_tab_history);
		mTvFormula = (TextView) findViewById(R.id.tv_tab_formula);
		mTvHistory.setOnClickListener(this);
		mTvFormula.setOnClickListener(this);
		showFm(mHistoryFm);
	}

	private void showFm(Fragment showFm) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrFm != null) {
			ft.hide(mCurrFm);
		}
		if (!showFm.isAdded()) {
			ft.add(R.id.mycolor_container, showFm);
		}
		ft.show(showFm);
		ft.commit();
		// Running the transaction now makes a newly added fragment build its view before
		// hideColorHistoryAtPart looks for it; without this, getView() is still null and the
		// header part stays visible on first display.
		getSupportFragmentManager().executePendingTransactions();
		hideColorHistoryAtPart();
		mCurrFm = showFm;
		// 选中的标签白字，另一个灰字
		mTvHistory.setTextColor(getResources().getColor(showFm == mHistoryFm ? R.color.white : R.color.nor_gray_6));
		mTvFormula.setTextColor(getResources().getColor(showFm == mFormulaFm ? R.color.white : R.color.nor_gray_6));
	}

	@Override
	protected void onStart() {
		super.onStart();
		hideColorHistoryAtPart();
	}

	// 两个列表共用 activity_colorhistory，只用其中的 pull_refresh：收起盖在上面的 ColorHistoryAt 部分
	private void hideColorHistoryAtPart() {
		// Both fragments are checked, not only the one shown; one whose view does not exist yet is
		// skipped and gets collapsed on a later call.
		for (Fragment fm : new Fragment[]{mHistoryFm, mFormulaFm}) {
			if (fm.getView() != null) {
				fm.getView().findViewById(R.id.ll_colorhis).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_tab_history:
			showFm(mHistoryFm);
			break;
		case R.id.tv_tab_formula:
			showFm(mFormulaFm);
			break;
		}
	}
}
