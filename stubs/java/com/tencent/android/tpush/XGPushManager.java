// Stand-in for Tencent XG push (not served by any registry): no push server, so registering fails (onFail).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail(null, -1, "no push server"));
    }
}
