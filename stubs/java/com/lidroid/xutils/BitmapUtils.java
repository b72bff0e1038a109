// Stand-in for xUtils 2 (not served by any registry): fetches a picture by URL in the background and shows it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /** The last URL asked for each view (main thread only): a recycled list row shows only its own picture. */
    private static final Map<ImageView, String> sUrls = new WeakHashMap<>();

    private int mLoadingImage, mFailedImage;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configureDefaultLoadingImage(int resId) {
        mLoadingImage = resId;
        return this;
    }

    public BitmapUtils configureDefaultLoadFailedImage(int resId) {
        mFailedImage = resId;
        return this;
    }

    public void display(final ImageView view, final String url) {
        sUrls.put(view, url);
        if (mLoadingImage != 0) {
            view.setImageResource(mLoadingImage);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            Bitmap b = null;
            try (InputStream in = new URL(url).openStream()) {
                b = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // shown as the failed image
            }
            final Bitmap bitmap = b;
            main.post(() -> {
                if (sUrls.get(view) != url) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else if (mFailedImage != 0) {
                    view.setImageResource(mFailedImage);
                }
            });
        });
    }
}
