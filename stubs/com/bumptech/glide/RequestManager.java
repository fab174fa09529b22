/*
 * Stand-in for Glide's RequestManager (see Glide).
 */
package com.bumptech.glide;

public class RequestManager {

    public RequestBuilder asBitmap() {
        return new RequestBuilder();
    }
}
