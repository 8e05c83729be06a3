// Stand-in for the customised Volley used by the client: builds a RequestQueue with its disk cache.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

public class Volley {

    private static final String CACHE_DIR = "volley";

    /** The disk cache lives in &lt;cacheDir&gt;/volley and is bounded by config's size. */
    public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        return new RequestQueue(new Cache(dir, config));
    }
}
