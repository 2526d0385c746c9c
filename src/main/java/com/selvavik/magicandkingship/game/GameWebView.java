package com.selvavik.magicandkingship.game;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheInterceptor;
import ren.yale.android.cachewebviewlib.CacheWebView;
import ren.yale.android.cachewebviewlib.WebViewCache;

public class GameWebView
{
    /**
     * Used only to reach the application context for the private cache and database directories;
     * the settings methods do nothing when it is null.
     */
    Context mContext;
    /**
     * Only one of mCacheWebView and mX5WebView is created; the other stays null for the life of
     * the wrapper.
     */
    public CacheWebView mCacheWebView;
    public WebView mX5WebView;

    /**
     * Builds only the view type matching is6(); both fields start null on a new object, so exactly
     * one of them is filled here.
     */
    public GameWebView(Context context)
    {
        this.mContext = context;

        if(GameEnvironment.is6())
        {
            if(this.mCacheWebView == null)
                this.mCacheWebView = new CacheWebView(this.mContext);
        }
        else {
            if(this.mX5WebView == null)
                this.mX5WebView = new WebView(this.mContext);
        }

    }

    /**
     * Must run after construction and before content is loaded, because the clients that send
     * SetClientCfg and route URLs are installed only here.
     */
    public void initWebSetting()
    {
        if (GameEnvironment.is6())
            cacheWebViewSetting();
        else
            x5WebViewSetting();

    }

    /**
     * Both branches return a View, so the caller can add the result to a layout without knowing
     * which engine is in use.
     */
    public View getShowWebView()
    {
        if (GameEnvironment.is6())
            return mCacheWebView;
        else
            return mX5WebView;
    }

    /**
     * The same string is sent to the page as the "userAgent" field of the config JSON when a page
     * finishes loading.
     */
    public String getUserAgentString()
    {
        if (GameEnvironment.is6())
            return mCacheWebView.getSettings().getUserAgentString();
        else
            return mX5WebView.getSettings().getUserAgentString();
    }

    /**
     * Passes all arguments through unchanged to the active view.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                  String historyUrl)
    {
        if (GameEnvironment.is6())
            mCacheWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        else
            mX5WebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * The "javascript:" prefix is added here, so callers pass bare script. For example, jsonData
     * "Foo(1)" runs as "javascript:Foo(1)". On API 19 and above, evaluateJavascript is used and
     * its result is only logged. Below that, loadUrl runs the script and no result comes back.
     */
    public void evaluateJavascript(String jsonData)
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            if (GameEnvironment.is6())
                mCacheWebView.evaluateJavascript("javascript:"+jsonData, new android.webkit.ValueCallback<String>()
                    {
                                @Override
                                public void onReceiveValue(String value)
                                {
                                    String str = "evaluateJavascript ValueCallback = "+value;
                                    Log.i("baijie", str);
                                }
                    });
            else  {
                Log.i("baijie", "mX5WebView evaluateJavascript = "+jsonData);
                mX5WebView.evaluateJavascript("javascript:"+jsonData, new com.tencent.smtt.sdk.ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String value) {
                            String str = "evaluateJavascript ValueCallback = " + value;
                            Log.i("baijie", str);
                        }
                    });
            }
        }
        else
        {
            if (GameEnvironment.is6())
                mCacheWebView.loadUrl( "javascript:"+jsonData);
            else  {
                mX5WebView.loadUrl("javascript:"+jsonData);
            }
        }
    }

    /**
     * System.gc() is requested only on the X5 branch; the cache branch only calls freeMemory on
     * the view.
     */
    public void freeMemory()
    {
        if(GameEnvironment.is6())
        {
            if(mCacheWebView!=null)
            {
                mCacheWebView.freeMemory();
            }
        }
        else {
            if(mX5WebView!=null)
                mX5WebView.freeMemory();

            System.gc();
        }
    }

    /**
     * Drops the reference to the active view. Any later call on this wrapper except freeMemory
     * dereferences the null field, so the wrapper must not be used afterwards.
     */
    public void freeSelf()
    {
        if(GameEnvironment.is6())
            mCacheWebView = null;
        else
            mX5WebView = null;

        System.gc();
    }

    /**
     * Configures the CacheWebView: JavaScript, no zoom or scrollbar, file access, disk caches,
     * alert dialogs, URL routing and forced resource caching. Does nothing if mContext is null.
     */
    public void cacheWebViewSetting() {
        if (this.mContext != null) {

            mCacheWebView.getSettings().setJavaScriptEnabled(true);
            mCacheWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            mCacheWebView.setVerticalScrollBarEnabled(false);

            mCacheWebView.getSettings().setSupportZoom(false);
            mCacheWebView.getSettings().setUseWideViewPort(false);
            mCacheWebView.getSettings().setBuiltInZoomControls(false);

            mCacheWebView.getSettings().setAllowFileAccess(true);
            // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired and goes
            // to the network only on a cache miss.
            mCacheWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mCacheWebView.getSettings().setDatabaseEnabled(true);
            mCacheWebView.getSettings().setAppCacheEnabled(true);
            // getDir creates the directory under the app's private storage if it does not exist
            // yet, so the path is valid before it is handed to setAppCachePath.
            String appCachePath = mContext.getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setWebContentsDebuggingEnabled is static on the platform WebView, so this
                // enables remote debugging for every web view in the process, not just this one.
                mCacheWebView.setWebContentsDebuggingEnabled(true);
            }//end if

            mCacheWebView.getSettings().setAppCachePath(appCachePath);
            // 500 * 1024 * 1024 is 524,288,000 bytes.
            mCacheWebView.getSettings().setAppCacheMaxSize(500L * 1024 * 1024); // 500MB
            mCacheWebView.getSettings().setDomStorageEnabled(true);

            String databasePath = mContext.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            mCacheWebView.getSettings().setDatabasePath(databasePath);
            mCacheWebView.getSettings().setDatabaseEnabled(true);

            mCacheWebView.getSettings().setLoadWithOverviewMode(true);
            mCacheWebView.getSettings().setAllowFileAccess(true);

            mCacheWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
                   // Doubles the app cache quota when it runs out
                   @Override
                    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                          WebStorage.QuotaUpdater quotaUpdater) {
                        // For example, a request for 10 MB sets the quota to 20 MB, which leaves
                        // room before the next overflow callback.
                        quotaUpdater.updateQuota(requiredStorage * 2);
                    }//end onReachedMaxAppCacheSize

                    // Doubles the database quota when it runs out
                    @Override
                    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                         long currentQuota, long estimatedSize,
                                                         long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                        // The new quota is based on the page's estimated size, not the current
                        // quota; for example, an estimate of 4 MB gives a quota of 8 MB.
                        quotaUpdater.updateQuota(estimatedSize * 2);
                    }//end onExceededDatabaseQuota

                    // Shows JavaScript alerts in a native dialog
                    public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                             final android.webkit.JsResult result) {
                        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
                                view.getContext());

                        // The positive button has a null listener, so pressing it only dismisses
                        // the dialog.
                        b.setMessage(message).setPositiveButton("\u786e\u5b9a", null);
                        // The key listener consumes every key, including back. Together with
                        // setCancelable(false), the button is the only way to close the dialog.
                        b.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(android.content.DialogInterface arg0,
                                                  int keyCode, android.view.KeyEvent arg2) {
                                Log.v("baijie", "onJsAlert keyCode==" + keyCode + "event=" + arg2);
                                return true;
                            }// end onKey
                        });
                        b.setCancelable(false);

                        android.app.AlertDialog ad = b.create();
                        ad.show();
                        // The alert is confirmed right after the dialog is shown, not when the
                        // button is pressed, so the page's alert() call returns without waiting
                        // for the user.
                        result.confirm();
                        // Returning true tells the web view the alert was handled, so its own
                        // default dialog is not shown as well.
                        return true;
                    };//end onJsAlert

            });//end setWebChromeClient



            // Consuming every long press stops the default long-press behaviour, such as text
            // selection, from reaching the web view.
            mCacheWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Gives the web view focus, including in touch mode, so key and touch input reach the
            // page without an extra tap.
            mCacheWebView.requestFocus();
            mCacheWebView.requestFocusFromTouch();

            // Only logs the view's new width and height after each layout change; it changes
            // nothing.
            mCacheWebView.addOnLayoutChangeListener(new android.view.View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    String str = "onLayoutChange   webview view getWidth = "
                            +mCacheWebView.getWidth();
                    Log.i("baijie", str);
                    str = "onLayoutChange   webview view getheight = "
                            +mCacheWebView.getHeight();
                    Log.i("baijie", str);
                }
            });

            mCacheWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                    String str = "onPageLoadStarted view loadUrl = "+url;
                    Log.i("baijie", str);

                    Log.i("baijie", " GameActivity.instance.needinitStart = "+ GameActivity.instance.needinitStart);
                    // super.onPageStarted is called only while needinitStart is set; the flag is
                    // then cleared, so later page starts skip it until GameActivity sets the flag
                    // again.
                    if(GameActivity.instance.needinitStart )
                    {
                        super.onPageStarted(view, url, favicon);
                        GameActivity.instance.needinitStart = false;
                    }
                }

                @Override
                public void onPageFinished(android.webkit.WebView view, String url) {

                    String str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! url = "+url;

                    Log.i("baijie", str);

                    Log.i("baijie", "onLoadFinished  needinit = "+ GameActivity.instance.needinit);

                    str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! 1 webview view getWidth = "
                            +view.getWidth();
                    Log.i("baijie", str);
                    str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! 1 webview view getheight = "
                            +view.getHeight();
                    Log.i("baijie", str);

                    // The config is sent at most once for each time needinit is set, because the
                    // flag is cleared right after sending. If the flag is set again, the next
                    // finished page gets the config again.
                    if(GameActivity.instance.needinit)
                    {
                        JSONObject oj = new JSONObject();
                        try
                        {
                            oj.put("channel", GameEnvironment.channel);
                            oj.put("clientId", GameEnvironment.UserAccountInfoClientId);
                            oj.put("userAgent", mCacheWebView.getSettings().getUserAgentString());
                            // All values are put in as strings, for example isFXAA true becomes
                            // "true", so the page receives no JSON booleans or numbers here.
                            oj.put("antialias", String.valueOf(GameActivity.instance.isFXAA));
                            oj.put("preformance", String.valueOf(GameActivity.instance.devicePerformance));
                            oj.put("isAllScreen", String.valueOf(false));
                            // If put throws, this assignment is skipped and DeviceDataJson keeps
                            // its previous value, which is still sent below.
                            GameEnvironment.DeviceDataJson = oj.toString();

                            str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! GameEnvironment.DeviceDataJson = "
                                    + GameEnvironment.DeviceDataJson;

                            Log.i("baijie", str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The JSON text is wrapped in single quotes, so the script receives it as
                        // one string argument. For example:
                        // SetClientCfg('{"channel":...,"isAllScreen":"false"}').
                        GameJSActionManager.getInstance().javaToJSFunction("SetClientCfg('"
                                + GameEnvironment.DeviceDataJson+"')");

                        GameActivity.instance.needinit = false;
                    }//end if

                    super.onPageFinished(view, url);

                }//end onPageFinished




                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode,String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }


                // Always returns true, so the web view never navigates on its own; each URL is
                // either handed off or loaded explicitly below.
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    String str = "shouldOverrideUrlLoading url = "+url;
                    Log.i("baijie", str);

                    // sound:// links go to GameContact, not to the web view
                    if(url.indexOf("sound://")<0)
                    {
                        try
                        {
                            str = "shouldOverrideUrlLoading view loadUrl = "
                                    +URLDecoder.decode(url, "UTF-8");
                            Log.i("baijie", str);
                            // Decoding turns "%20" and "+" into spaces; for example, "a%20b+c"
                            // becomes "a b c". On a malformed escape, IllegalArgumentException is
                            // caught and the raw URL is used unchanged.
                            url = URLDecoder.decode(url, "UTF-8");
                        }
                        catch (UnsupportedEncodingException | IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }

                        // jsToJavaFunction reports whether it recognised the decoded URL; only
                        // unrecognised URLs are loaded into the view.
                        boolean isfind = GameJSActionManager.getInstance().jsToJavaFunction(url);
                        if(!isfind)
                        {
                            str = "shouldOverrideUrlLoading view loadUrl = "+url;
                            Log.i("baijie", str);
                            // The second argument is the extra HTTP headers map; null sends none.
                            view.loadUrl(url, null);
                        }
                    }//if
                    else
                        GameActivity.instance.gc.runFunctionUrl(url);
                    return true;
                }//shouldOverrideUrlLoading

            });

            // With FORCE strategy and canCache returning true for every URL, all resources the
            // page requests go through the library's cache.
            mCacheWebView.setCacheStrategy(WebViewCache.CacheStrategy.FORCE);

            mCacheWebView.setCacheInterceptor(new CacheInterceptor() {
                @Override
                public boolean canCache(String url) {
                    return true;
                }
            });

            // Caching is switched on only after the strategy and interceptor are set, so the first
            // cached request already uses them.
            mCacheWebView.setEnableCache(true);

        }//end if
    }//end cacheWebViewSetting

    /**
     * Configures the X5 view much like cacheWebViewSetting. It also blocks file URLs from reading
     * other files or origins. It skips remote debugging, the layout logger and the forced-cache
     * setup, and always reports antialias as "false".
     */
    public void x5WebViewSetting() {
        if (this.mContext != null) {

            // The numbered log lines mark how far the setup got, which shows where it stopped if a
            // call throws.
            Log.i("baijie", "x5WebViewSetting 1");
            mX5WebView.getSettings().setJavaScriptEnabled(true);
            mX5WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            mX5WebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mX5WebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mX5WebView.setVerticalScrollBarEnabled(false);

            mX5WebView.getSettings().setSupportZoom(false);
            mX5WebView.getSettings().setUseWideViewPort(false);
            mX5WebView.getSettings().setBuiltInZoomControls(false);

            mX5WebView.getSettings().setAllowFileAccess(true);
            // The cache mode constant comes from the X5 settings class, not from the platform one
            // used in cacheWebViewSetting.
            mX5WebView.getSettings().setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mX5WebView.getSettings().setDatabaseEnabled(true);
            mX5WebView.getSettings().setAppCacheEnabled(true);

            String appCachePath = mContext.getApplicationContext().getDir("cache",
                    Context.MODE_PRIVATE).getPath();

            mX5WebView.getSettings().setAppCachePath(appCachePath);
            // Same 524,288,000-byte limit as the CacheWebView branch.
            mX5WebView.getSettings().setAppCacheMaxSize(500L * 1024 * 1024); // 500MB
            mX5WebView.getSettings().setDomStorageEnabled(true);

            String databasePath = mContext.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            mX5WebView.getSettings().setDatabasePath(databasePath);
            mX5WebView.getSettings().setDatabaseEnabled(true);

            mX5WebView.getSettings().setLoadWithOverviewMode(true);
            mX5WebView.getSettings().setAllowFileAccess(true);
            mX5WebView.getSettings().setAppCacheEnabled(true);

            mX5WebView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
                // Doubles the app cache quota when it runs out
                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                      com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
                    // For example, a request for 10 MB sets the quota to 20 MB.
                    quotaUpdater.updateQuota(requiredStorage * 2);
                }//end onReachedMaxAppCacheSize

                // Doubles the database quota when it runs out
                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                     long currentQuota, long estimatedSize,
                                                     long totalUsedQuota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
                    // For example, an estimated size of 4 MB sets a quota of 8 MB.
                    quotaUpdater.updateQuota(estimatedSize * 2);
                }//end onExceededDatabaseQuota

                // Shows JavaScript alerts in a native dialog
                public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message,
                                         final com.tencent.smtt.export.external.interfaces.JsResult result) {
                    android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
                            view.getContext());

                    b.setMessage(message).setPositiveButton("\u786e\u5b9a", null);
                    // Consumes every key, back included; with setCancelable(false), only the
                    // button closes the dialog.
                    b.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(android.content.DialogInterface arg0,
                                              int keyCode, android.view.KeyEvent arg2) {
                            Log.v("baijie", "onJsAlert keyCode==" + keyCode + "event=" + arg2);
                            return true;
                        }// end onKey
                    });
                    b.setCancelable(false);

                    android.app.AlertDialog ad = b.create();
                    ad.show();
                    // Confirmed as soon as the dialog is shown, so page script continues without
                    // waiting for the user.
                    result.confirm();
                    return true;
                }
            });

            // Swallows long presses so the default long-press handling never reaches the page.
            mX5WebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            mX5WebView.requestFocus();
            mX5WebView.requestFocusFromTouch();

            Log.i("baijie", "x5WebViewSetting 2");

            mX5WebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient(){
                @Override
                public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, android.graphics.Bitmap favicon) {
                    String str = "onPageLoadStarted view loadUrl = "+url;
                    Log.i("baijie", str);

                    Log.i("baijie", " GameActivity.instance.needinitStart = "+ GameActivity.instance.needinitStart);
                    // The same one-shot gate as the CacheWebView client: super runs only on the
                    // first start after needinitStart is set.
                    if(GameActivity.instance.needinitStart )
                    {
                        super.onPageStarted(view, url, favicon);
                        GameActivity.instance.needinitStart = false;
                    }
                }

                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                    String str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! url = "+url;
                    Log.i("baijie", str);

                    Log.i("baijie", "onLoadFinished  needinit = "+ GameActivity.instance.needinit);

                    str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! 2 webview view getWidth = "
                            +view.getWidth();
                    Log.i("baijie", str);
                    str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! 2 webview view getheight = "
                            +view.getHeight();
                    Log.i("baijie", str);

                    // Same one-shot send as the CacheWebView branch, gated and then cleared
                    // through GameActivity.instance.needinit.
                    if(GameActivity.instance.needinit)
                    {
                        JSONObject oj = new JSONObject();
                        try
                        {
                            oj.put("channel", GameEnvironment.channel);
                            oj.put("clientId", GameEnvironment.UserAccountInfoClientId);
                            oj.put("userAgent", mX5WebView.getSettings().getUserAgentString());
                            // Fixed to "false" here, whereas the CacheWebView branch reports
                            // GameActivity.instance.isFXAA.
                            oj.put("antialias", "false");
                            oj.put("preformance", String.valueOf(GameActivity.instance.devicePerformance));
                            oj.put("isAllScreen", String.valueOf(false));
                            GameEnvironment.DeviceDataJson = oj.toString();

                            str = "onLoadFinished !!!!!!!!!!!!!!!!!!!!!!!!!!!!!! GameEnvironment.DeviceDataJson = "
                                    + GameEnvironment.DeviceDataJson;
                            Log.i("baijie", str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Sends the stored JSON even if building it failed just above, in which
                        // case the previous DeviceDataJson value goes out.
                        GameJSActionManager.getInstance().javaToJSFunction("SetClientCfg('"
                                + GameEnvironment.DeviceDataJson+"')");
                        GameActivity.instance.needinit = false;
                    }//end if

                    super.onPageFinished(view, url);

                }//end onPageFinished

                @Override
                public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
                    // Only delegates to the default handling; no error reaches the game code.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // Returns true in every case, so navigation is always handled here rather than by
                // the X5 view.
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    String str = "shouldOverrideUrlLoading url = "+url;
                    Log.i("baijie", str);

                    // sound:// links go to GameContact, not to the web view
                    if(url.indexOf("sound://")<0)
                    {
                        try
                        {
                            str = "shouldOverrideUrlLoading view loadUrl = "
                                    +URLDecoder.decode(url, "UTF-8");
                            Log.i("baijie", str);
                            // If decoding throws, url keeps its raw form and is still offered to
                            // jsToJavaFunction below.
                            url = URLDecoder.decode(url, "UTF-8");
                        }
                        catch (UnsupportedEncodingException | IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }

                        boolean isfind = GameJSActionManager.getInstance().jsToJavaFunction(url);
                        if(!isfind)
                        {
                            str = "shouldOverrideUrlLoading view loadUrl = "+url;
                            Log.i("baijie", str);
                            // Only URLs that GameJSActionManager did not claim are loaded, with no
                            // extra headers.
                            view.loadUrl(url, null);
                        }
                    }//if
                    else
                        GameActivity.instance.gc.runFunctionUrl(url);
                    return true;
                }//shouldOverrideUrlLoading

            });

            Log.i("baijie", "x5WebViewSetting 3");

        }//end if
    }//end x5WebViewSetting

}
