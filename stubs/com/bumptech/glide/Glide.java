/*
 * Stand-in for Glide, whose served builds need androidx, which no registry here serves: only what
 * AdLoadView calls. It fetches the image's bytes off the main thread, decodes them with
 * BitmapFactory and hands the bitmap to the target on the main thread.
 */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
