/*
 * One shared loader with an in-memory LruCache keyed by URL. loadImg answers from the cache at
 * once; otherwise a new thread fetches with HttpClient.execute, decodes, caches and posts to
 * BaseAgent.HANDLER to set the view. exists checks the cache without loading.
 */
package com.fennenor.traffic.fever.racing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.fennenor.traffic.fever.racing.plugin.BaseAgent;
import com.fennenor.traffic.fever.racing.utils.http.HttpClient;
import com.fennenor.traffic.fever.racing.utils.http.Request;

/**
 * Loads an image off the UI thread, keeps it in memory and sets it on the UI thread.
 */
public class ImgLoader {
    private static final ImgLoader INSTANCE = new ImgLoader();
    /**
     * LruCache counts entries by default, so at most 32 bitmaps are kept and the least recently
     * used is dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static ImgLoader getInstance() {
        return INSTANCE;
    }

    /** True when the image is in memory. */
    public boolean exists(String url) {
        return url != null && cache.get(url) != null;
    }

    /** A null view only fetches the image into memory. */
    public void loadImg(final String url, final ImageView view) {
        if (url == null) return;
        // The tag marks the URL the view last asked for. The posted check compares against it, so
        // a reused view never shows an older request's image.
        if (view != null) view.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            if (view != null) view.setImageBitmap(cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpClient.execute(new Request(url)).responseContent;
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Data that does not decode is neither cached nor shown.
                    if (bitmap == null) return;
                    cache.put(url, bitmap);
                    BaseAgent.HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged, and the view keeps what it showed before.
                    DLog.e("image load failed " + url, e);
                }
            }
        }).start();
    }
}
