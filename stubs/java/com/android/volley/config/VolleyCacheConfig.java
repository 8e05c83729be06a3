// Stand-in for the customised Volley used by the client: the disk cache settings.
package com.android.volley.config;

public class VolleyCacheConfig {

    private int cacheSize = 5 * 1024 * 1024;

    /** Disk cache bound in bytes. */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }
}
