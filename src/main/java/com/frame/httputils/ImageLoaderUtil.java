/*
 * Image fetching for callers that have only a URL and a callback. Each call opens its own
 * connection on its own thread, with no caching, so loading the same URL twice downloads it twice.
 * The result comes back through CommonUtil.Callback as an Object that holds a BitmapDrawable.
 */
package com.frame.httputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.CommonUtil;

public class ImageLoaderUtil {
    /** Fetches the image off the main thread and hands a Drawable to callBack on it; nothing on failure. */
    public static void loadImageCallBack(Context context, String url, CommonUtil.Callback callBack) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // this method.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    // Decodes at full size with no sampling.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; then no callback is
                    // made, just as on a network error.
                    if (bitmap != null) {
                        main.post(() -> callBack.onCallback(new BitmapDrawable(context.getResources(), bitmap)));
                    }
                } finally {
                    // Runs after the stream is closed, whether decoding succeeded or not.
                    conn.disconnect();
                }
            } catch (IOException e) {
                // no image: the caller keeps its placeholder
            }
        }).start();
    }
}
