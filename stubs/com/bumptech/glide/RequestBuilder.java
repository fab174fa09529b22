/*
 * Stand-in for Glide's RequestBuilder (see Glide): loads a bitmap from a URL into a target. It
 * keeps no cache, so the cache options are always met.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {

    private String url;

    public RequestBuilder apply(RequestOptions options) {
        return this;
    }

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Unlike Glide, which calls the target's onLoadFailed when a load fails, this stub only logs
     * the error and never notifies the target.
     */
    public void into(final SimpleTarget<Bitmap> target) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    byte[] bytes = in.readAllBytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        Log.e("Glide", "Not an image: " + url);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onResourceReady(bitmap, null);
                        }
                    });
                } catch (IOException e) {
                    Log.e("Glide", "Load failed: " + url, e);
                }
            }
        }).start();
    }
}
