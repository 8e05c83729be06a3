// Stand-in for the customised Volley used by the client: the memory cache of bitmaps, least recently used first out.
package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    // Sizes are in bytes; by default an eighth of the heap.
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public void remove(String url) {
        cache.remove(url);
    }

    public void clear() {
        cache.evictAll();
    }

    public void setMaxSize(int maxSize) {
        cache.resize(maxSize);
    }
}
