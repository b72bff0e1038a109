/*
 * Creates one BitmapUtils on the first call and returns that same instance afterwards, ignoring
 * the context passed on later calls.
 */
package com.zenmerix.youneng.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个 BitmapUtils。
 */
public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
