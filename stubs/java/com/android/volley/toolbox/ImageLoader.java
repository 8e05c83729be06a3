// Stand-in for the customised Volley used by the client: loads an image from the memory cache, the disk cache or an HTTP GET.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.config.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    private static final int TIMEOUT_MS = 10000;

    private final RequestQueue requestQueue;
    private final BitmapCache memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    /** One request: its url, and its bitmap once loaded. */
    public static class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private volatile boolean cancelled;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** The result of a cancelled request is not delivered. */
        public void cancelRequest() {
            cancelled = true;
        }
    }

    public ImageLoader(RequestQueue requestQueue, BitmapCache memoryCache) {
        this.requestQueue = requestQueue;
        this.memoryCache = memoryCache;
    }

    /**
     * A memory cache hit is answered at once (isImmediate true). Otherwise a worker reads the disk
     * cache (only when useCache) or fetches the url, and the listener hears on the main looper.
     */
    public ImageContainer get(final String url, final ImageListener listener, final boolean useCache) {
        // Unlike public Volley, which throws when get is called off the main thread and reports a
        // miss at once with a null bitmap, this stub checks no thread and stays silent until the
        // load ends.
        Bitmap cached = memoryCache.getBitmap(url);
        final ImageContainer container = new ImageContainer(cached, url);
        if (cached != null) {
            listener.onResponse(container, true);
            return container;
        }
        requestQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(container, listener, load(url, useCache), null);
                } catch (VolleyError e) {
                    deliver(container, listener, null, e);
                }
            }
        });
        return container;
    }

    private void deliver(final ImageContainer container, final ImageListener listener,
            final Bitmap bitmap, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancel only stops delivery here. The fetch still runs and the bytes still
                // reach the disk cache, while public Volley also cancels the pending request.
                if (container.cancelled) {
                    return;
                }
                if (error != null) {
                    listener.onErrorResponse(error);
                    return;
                }
                memoryCache.putBitmap(container.requestUrl, bitmap);
                container.bitmap = bitmap;
                listener.onResponse(container, false);
            }
        });
    }

    private Bitmap load(String url, boolean useCache) throws VolleyError {
        Cache disk = requestQueue.getCache();
        byte[] data = useCache ? disk.get(url) : null;
        boolean fromNetwork = data == null;
        if (fromNetwork) {
            data = fetch(url);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new VolleyError("Not an image: " + url);
        }
        if (fromNetwork) {
            try {
                disk.put(url, data);
            } catch (IOException e) {
                // not kept on disk; the image is still delivered
            }
        }
        return bitmap;
    }

    private static byte[] fetch(String url) throws VolleyError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new VolleyError("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new VolleyError("Request failed: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
