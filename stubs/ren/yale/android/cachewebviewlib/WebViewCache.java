// STAND-IN (see CacheWebView): the cache strategies a CacheWebView can be given.
package ren.yale.android.cachewebviewlib;

public class WebViewCache {
    public enum CacheStrategy {
        NORMAL, FORCE
    }
}
