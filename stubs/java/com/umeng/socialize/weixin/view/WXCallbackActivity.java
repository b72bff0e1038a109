// Stand-in for Umeng social (not served by any registry): the WeChat callback screen, a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
