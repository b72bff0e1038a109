/*
 * Sets one drawable resource as both the loading image and the failed image of the given
 * BitmapUtils.
 */
package com.zenmerix.youneng.utils;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {

    /** 设置加载中和加载失败时显示的图片 */
    public static void setBitMap(BitmapUtils bitmapUtils, int resId) {
        bitmapUtils.configureDefaultLoadingImage(resId);
        bitmapUtils.configureDefaultLoadFailedImage(resId);
    }
}
