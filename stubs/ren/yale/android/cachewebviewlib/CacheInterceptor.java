// STAND-IN (see CacheWebView): decides whether a URL may be cached.
package ren.yale.android.cachewebviewlib;

public interface CacheInterceptor {
    boolean canCache(String url);
}
