/*
 * Shows a remote about page in a pull-to-refresh WebView and swaps in a bundled asset page when
 * loading fails. initView sets up the back button and the WebView client, then calls loadUrl, and
 * each pull-down calls loadUrl again. Load errors become handler message 1, and the handler loads
 * the fallback page once per attempt.
 */
package com.zenmerix.youneng.settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zenmerix.youneng.BaseActivity;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.utils.ProjectUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutUsAt extends BaseActivity {
	
	private final String WEB_URI = "https://service.example:8087/html/about.html";
	private final String WEB_404_URI = "file:///android_asset/404.html";
	
	@ViewById ImageView iv_back;
	@ViewById TextView tv_title;
	private PullToRefreshWebView mPTRwv;
	/**
	 * True once the fallback page has been requested; every loadUrl clears it, so each fresh
	 * attempt may fall back again.
	 */
	private boolean isLoad404;
	@AfterViews
	public void initView() {
		tv_title.setText("关于优能");
		
		isLoad404 = false;
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPTRwv = (PullToRefreshWebView) findViewById(R.id.wv_about);
		mPTRwv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPTRwv.getRefreshableView().setWebViewClient(new WebViewClient(){
			  
		    @Override  
		    public void onReceivedError(WebView view, int errorCode, String description,  
		            String failingUrl) {  
		        Log.e("errorCode:", String.valueOf(errorCode));
		        // Halts the failing load and blanks what was drawn, then leaves the fallback
		        // decision to handler message 1.
		        view.stopLoading();  
		        view.clearView();  
		        Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
		    }
		});
		mPTRwv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				loadUrl();
			}
		});
		loadUrl();
	}
	private void loadUrl() {
		if (!ProjectUtils.networkStatusOK(this)){
			isLoad404 = false;
			// Clears the WebView cache so the page is fetched anew, and ends the pull indicator as
			// soon as the load is started.
			mPTRwv.getRefreshableView().clearCache(true);
			mPTRwv.getRefreshableView().loadUrl(WEB_URI);
			mPTRwv.onRefreshComplete();
		} else {
			isLoad404 = false;
			mPTRwv.getRefreshableView().clearCache(true);
			mPTRwv.getRefreshableView().loadUrl(WEB_URI);
			mPTRwv.onRefreshComplete();
		}
	}

	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 1: the page failed to load, show the local 404 page once
				case 1:
					// If the fallback page itself reports an error, the flag is already true and
					// nothing is reloaded, which prevents an error-reload loop.
					if (!isLoad404) {
						isLoad404 = true;
						mPTRwv.getRefreshableView().loadUrl(WEB_404_URI);
					}
					break;
				default:
					break;
			}
		}
	};
}
