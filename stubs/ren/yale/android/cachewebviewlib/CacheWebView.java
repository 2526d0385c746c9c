// STAND-IN for the web view cache library, which no registry here serves: a plain
// android.webkit.WebView that keeps the cache settings it is given and caches nothing itself.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebView;

public class CacheWebView extends WebView {
    private static final CacheConfig cacheConfig = new CacheConfig();
    private WebViewCache.CacheStrategy cacheStrategy;
    private CacheInterceptor cacheInterceptor;
    private boolean enableCache;

    public CacheWebView(Context context) {
        super(context);
    }

    public static CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public void setCacheStrategy(WebViewCache.CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
    }

    public void setCacheInterceptor(CacheInterceptor cacheInterceptor) {
        this.cacheInterceptor = cacheInterceptor;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }
}
