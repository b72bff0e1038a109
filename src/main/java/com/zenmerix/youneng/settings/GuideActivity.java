/*
 * Steps through the fixed PAGES texts with one button, then opens the screen that the demotype
 * extra picks and closes itself.
 */
package com.zenmerix.youneng.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.ConnectAt;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.login.LoginAt;

/**
 * 引导页：一页页说明，最后一页“开始使用”后按 demotype 去向：
 * 1（默认）连接设备，2 登录，3 回到设置。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] PAGES = {
			"连接配色机\n\n打开手机蓝牙，选择配色机连接，连接成功后点击“使用”。",
			"查找配方\n\n依次选择公司、品牌、产品、色卡标准和色卡，也可输入关键字搜索。",
			"一键配色\n\n输入重量后点击“开始配色”，配色机自动出浆；完成后可微调并加入我的配方。" };
	/**
	 * Starts at 0 and goes up by one on each click before the last page; with three pages, the
	 * first two clicks turn pages and the third click leaves.
	 */
	private int mPage;
	private TextView mTvGuide;
	private Button mBtnGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mTvGuide = (TextView) findViewById(R.id.tv_guide);
		mBtnGuide = (Button) findViewById(R.id.btn_guide);
		mBtnGuide.setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		mTvGuide.setText(PAGES[mPage]);
		mBtnGuide.setText(mPage == PAGES.length - 1 ? "开始使用" : "下一步");
	}

	@Override
	public void onClick(View v) {
		if (mPage < PAGES.length - 1) {
			mPage++;
			showPage();
			return;
		}
		// A missing extra counts as 1; for 3 or any other value nothing is started, so finish()
		// alone returns to the previous screen.
		int type = getIntent().getIntExtra("demotype", 1);
		if (type == 1) {
			Intent intent = new Intent(this, ConnectAt.class);
			intent.putExtra("isFirst", 1);
			startActivity(intent);
		} else if (type == 2) {
			startActivity(new Intent(this, LoginAt.class));
		}
		finish();
	}
}
