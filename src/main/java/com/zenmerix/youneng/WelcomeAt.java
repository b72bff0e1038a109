/*
 * Shows a splash layout for two seconds and then picks the next screen. A User row in the local
 * database restores the session into the shared application object and leads to ConnectAt, or to
 * GuideActivity when the stored first-start flag holds a value other than "ok". With no stored
 * user, the app goes to GuideActivity when the flag is missing and to LoginAt otherwise. Choosing
 * the guide writes "ok" to the flag.
 */
package com.zenmerix.youneng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenmerix.youneng.login.LoginAt;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.settings.GuideActivity;
import com.zenmerix.youneng.utils.ACache;

public class WelcomeAt extends BaseActivity {

	private Intent intent;

	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// The Handler is created on the main thread, so run() executes there after 2000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					aCache = ACache.get(getApplicationContext());
					// findFirst returns null when no User row exists, and that choice splits the
					// session path from the login path.
					User user = mDbUtils.findFirst(Selector.from(User.class));
					if (user != null) {
						mMyAp.setAccessToken(user.getAccess_token());
						mMyAp.setUser(user);
						String isFirstStart = mMyAp.getIsFirstStart(WelcomeAt.this);
						// A missing flag counts the same as "ok" here, so a stored user with no
						// flag goes straight to ConnectAt with isFirst set to 1.
						if (isFirstStart == null || isFirstStart.equals("ok")) {
							intent = new Intent(WelcomeAt.this, ConnectAt.class);
							intent.putExtra("isFirst", 1);
						} else {
							intent = new Intent(WelcomeAt.this, GuideActivity.class);
							intent.putExtra("demotype", 1);
							mMyAp.setIsFirstStart(WelcomeAt.this, "ok");
						}
						startActivity(intent);
					} else {
						String isFirstStart = mMyAp.getIsFirstStart(WelcomeAt.this);
						if (isFirstStart == null) {
							intent = new Intent(WelcomeAt.this, GuideActivity.class);
							intent.putExtra("demotype", 2);
							mMyAp.setIsFirstStart(WelcomeAt.this, "ok");
						} else {
							intent = new Intent(WelcomeAt.this, LoginAt.class);
						}
						startActivity(intent);
					}
					finish();
				} catch (DbException e) {
					e.printStackTrace();
				}
				finish();
			}

		}, 2000);
	}

}
