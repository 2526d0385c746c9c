// STAND-IN (see CacheWebView): keeps the cache folder, sizes and flags it is given.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

public class CacheConfig {
    private String cachePath;
    private long diskCacheSize;
    private long memoryCacheSize;
    private boolean debug;
    private int encodeBufferSize;

    public CacheConfig init(Context context, String cachePath, long diskCacheSize, long memoryCacheSize) {
        this.cachePath = cachePath;
        this.diskCacheSize = diskCacheSize;
        this.memoryCacheSize = memoryCacheSize;
        return this;
    }

    public CacheConfig enableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void setEncodeBufferSize(int encodeBufferSize) {
        this.encodeBufferSize = encodeBufferSize;
    }
}
