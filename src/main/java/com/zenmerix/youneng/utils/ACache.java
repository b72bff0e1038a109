/*
 * Wraps one private SharedPreferences file named ACache; get builds a new wrapper on each call,
 * but every wrapper reads the same file.
 */
package com.zenmerix.youneng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值缓存，存在 SharedPreferences 里，重启后仍在。
 */
public class ACache {
    private SharedPreferences mSp;

    private ACache(Context context) {
        mSp = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get(Context context) {
        return new ACache(context);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, while a read right after already sees the new
        // value.
        mSp.edit().putString(key, value).apply();
    }

    /** 没有时返回 null */
    public String getAsString(String key) {
        return mSp.getString(key, null);
    }
}
