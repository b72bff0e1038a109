/*
 * Empty subclass; WeChat callback handling comes from Umeng's WXCallbackActivity.
 */
package com.zenmerix.youneng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
