/*
 * Boots the game and then hosts it in a web view. onCreate prepares a fullscreen portrait window
 * and holds a wake lock. It rates the device, loads or creates a persisted client id and an
 * anti-aliasing flag, measures the screen and configures the web cache. A splash thread then posts
 * CHECKRESOURCENET. Almost all UI work runs in mHandler, a switch on message codes that runs on
 * the main thread. Worker threads (APK download, game-URL request, device reports) and other
 * classes only post codes, with a payload in obj or a Bundle. The static instance, gameStatus and
 * the pause/volume fields are shared between lifecycle callbacks, the handler and those threads.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.game.lqjt.taptap.R;
import com.selvavik.magicandkingship.game.pay.PayChannelManage;
import com.selvavik.magicandkingship.game.sdk.SDKPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheWebView;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Implements ScreenStateListener so the ScreenObserver registered in onCreate can call onScreenOn,
 * onScreenOff and onUserPresent on this activity.
 */
public class GameActivity extends Activity implements ScreenObserver.ScreenStateListener {
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * 16 × 1024 × 1024 = 16,777,216 bytes, that is 16 MiB.
     */
    private static final int CWJ_HEAP_SIZE = 16 * 1024 * 1024;
    /**
     * Message codes for mHandler's what field; the public ones are also posted from other classes.
     * The switch dispatches on them, so each must stay distinct; 52 is not assigned.
     */
    private static final int NONETWORK = 0;
    /**
     * Also stored in gameStatus by checkNet, so gameStatus 1 means a network check is under way.
     */
    private static final int NETWORKLOADING = 1;
    private static final int NETWORKLOADINGOVER = 2;
    private static final int UPDATEVERSION = 3;
    public static final int ENTERUPDATERROR = 4;
    private static final int INSTALLUPDATE = 5;
    private static final int NEEDDELUPDATEAPK = 6;
    private static final int MAYBESDCARDMISS = 7;
    private static final int CHECKVERSION = 8;
    private static final int BROADCAST = 9;
    public static final int DOWNFILEMAXSTEP = 10;
    public static final int DOWNFILESTEP = 11;
    private static final int UCENTER = 12;
    public static final int UC_LOGIN_SUCCESS = 13;
    public static final int WYX_PAY = 14;
    public static final int ADD_RENRENBUTTON = 15;
    public static final int HIDE_RENRENBUTTON = 16;
    public static final int STARTGAME = 17;
    public static final int DOWNFILEOVER = 18;
    public static final int PBRMAXSTEP = 19;
    public static final int PBRSTEP = 20;
    public static final int PBROVER = 21;
    public static final int SDCARDFULL = 22;
    public static final int DOWNLOADRESOURCE = 23;
    private static final int NOCGRECHECKINSTALL = 24;
    private static final int COMPAREJSON = 25;
    public static final int CHECKGAMERESOURCEJSON = 26;
    private static final int ADDCACHEWEBVIEW = 27;
    private static final int RESUMECACHEWEBVIEW = 28;
    private static final int ADDCROSSWALKWEBVIEW = 29;
    public static final int RESUMECROSSWALKWEBVIEW = 30;
    public static final int HIDECROSSWALKWEBVIEW = 31;
    public static final int RELOGIN = 32;
    private static final int GAMESTART = 33;
    public static final int HIDELOGINBUTTON = 34;
    public static final int SHOWLOGINBUTTON = 35;
    public static final int CHECKRESOURCENET = 36;
    public static final int PLATFORMLOGIN = 37;
    public static final int ALERTMESSAGE = 38;
    public static final int GC = 39;
    public static final int NETNOGOOD = 40;
    public static final int LOCALVERSIONRESHIGH = 41;
    public static final int CHECKRESOURCENETFORDOWNLOAD = 42;
    public static final int CHECKGAMERESOURCE = 43;
    public static final int CHECKLOW = 44;
    public static final int LOWCHECKOVER = 45;
    public static final int LOWPBRMAXSTEP = 46;
    public static final int LOWPBRSTEP = 47;
    public static final int LOWPBROVER = 48;
    public static final int DOWNLOWPBRMAXSTEP = 49;
    public static final int DOWNLOWPBRSTEP = 50;
    public static final int DOWNLOWPBROVER = 51;
    public static final int GETLOWRESDOWNSIZE = 53;
    public static final int CLEANDATAANDREWORK = 54;
    public static final int REBUILDRESOURCE = 55;
    public static final int HIDENBAR = 56;
    /**
     * getGameUrl retries while trytime is below this; starting from trytime 0, one call can issue
     * 1 + 3 = 4 requests before the failure toast.
     */
    private static final int submitRetryNum = 3;
    public static final String VERSION = "3.0.0";
    /**
     * Set by the first onCreate and cleared in onDestroy. While it is non-null, a new onCreate
     * skips all setup below the guard, and worker threads and other classes reach the activity
     * through it.
     */
    public static GameActivity instance = null;
    /**
     * Dialogs held in fields are built once on first need and then reused. The handler checks
     * isShowing before show, so repeated messages do not stack copies.
     */
    AlertDialog builder;
    Dialog updateVersionMessage;
    Dialog enterUpdateErrorMessage;
    Dialog delFileMessage;
    Dialog nosdcard;
    /**
     * Horizontal download dialog for the APK update. It is created in downNewVersionAPK and must
     * exist before downFile or any DOWNFILE* message uses it.
     */
    ProgressDialog pBar;
    ProgressBar pBar2;
    ProgressBar pBar3;
    ProgressBar pBar4;
    PayChannelManage pm;
    String provider;
    /**
     * File name inside ToolUtils.getExternalStorageDirectory() shared by downFile, installUpdate
     * and delUpdateTmpFile, so all three act on the same file.
     */
    private String UPDATE_SAVENAME = "Sanguo_update_tmp.apk";
    private ProgressDialog mDialog = null;
    /**
     * While true, onKeyDown returns false for every key before the back/menu handling;
     * checkGameResource and checkGameResourceLocal reset it to false.
     */
    boolean cantCancel = false;
    boolean initOver = false;
    public int trytime = 0;
    Platform platform;
    /**
     * Resource level from DevicePerformance.getResourceLevel(devicePerformance); sent as the "low"
     * parameter by getGameUrl and serverDadian.
     */
    public int ResPerformance = 0;
    public int devicePerformance = 0;
    private boolean sdcard = true;
    public boolean isFXAA = false;
    /**
     * -1 until the anti-aliasing choice is made or read back in onCreate; both onCreate paths set
     * it to 1, so the choice is made at most once per process.
     */
    public int isFXAAInit = -1;
    public String url_update = "";
    File deleteFile = null;
    String exOrderNo = "";
    /**
     * is21 is true when height/width is strictly above 2.0, isAllScreen when it is 2.0 or more.
     * For example 2340/1080 ≈ 2.17 sets both; 2160/1080 = 2.0 sets only isAllScreen.
     */
    public boolean is21 = false;
    public boolean isAllScreen = false;
    /**
     * Base URL passed to loadDataWithBaseURL, so relative links in the locally read index.html
     * resolve against it; mobarg is appended by other code.
     */
    public String URLS = "http://m.gameportal.example/game.php?appid=APP_ID&mobarg=";
    /**
     * Wall-clock milliseconds of the last onPause that happened while gameStatus was non-zero.
     */
    long pauseTime = 0;
    long pauseWaitTime = 60;
    GameContact gc;
    public GameInterFace gitf;
    public HttpUtils http;
    /**
     * Phase of the activity: 0 splash/idle or after a reset, 1 network check (set by checkNet), 2
     * version check, 3 game page shown (set in RESUMECROSSWALKWEBVIEW). onPause and onResume call
     * into JavaScript only when this is non-zero.
     */
    int gameStatus = 0;
    public GameWebView mCacheWebView;
    /**
     * Music volume saved before muting; 0 means nothing is saved. onScreenOff and onPause save
     * only when it is 0, and onResume and onDestroy restore it and reset it to 0.
     */
    int currentVolume = 0;
    boolean ispause = false;
    /**
     * Set when the no-network dialog has been posted, so repeated checkNet calls post it only
     * once; onResume clears it and retries checkNet while gameStatus is 1.
     */
    boolean noNet = false;
    Button login;
    private boolean isChuiZi = false;
    private boolean isBig = false;
    public boolean needinit = true;
    public boolean needinitStart = true;
    /**
     * Splash delay in ms; onXWalkReady sleeps in 100 ms steps, so 3000 gives 30 steps before
     * CHECKRESOURCENET is posted.
     */
    private long m_dwSplashTime = 3000;
    boolean isReLogin = false;
    int lastHeight;
    int lastVisibleHeight;
    long memTime = 0;
    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    /**
     * Counter advanced by NETNOGOOD; showWarningInterrupt is true between onPause and onResume and
     * freezes it.
     */
    int showWarning = 0;
    boolean showWarningInterrupt = false;
    PowerManager.WakeLock mWakeLock;
    /**
     * Set when the user leaves the mobile-data download prompt for settings; onResume then
     * re-posts CHECKLOW on non-HI devices.
     */
    boolean needResumeCheckLowRes = false;
    CheckGameResource cgr;
    CheckLowResource clr;
    public AbsoluteLayout frame;
    public AbsoluteLayout frame2;
    public AbsoluteLayout frame3;
    public AbsoluteLayout frame4;
    /**
     * Half of the screen height above 1920 px, in dip; only computed when the width is at least
     * 1080 px, otherwise it stays 0.
     */
    int offsetDip = 0;
    /**
     * Daemon timer (true), so its thread does not keep the process alive; used only to re-hide the
     * navigation bar and cancelled in onDestroy.
     */
    Timer timer = new Timer(true);

    /**
     * Builds a non-cancelable horizontal progress dialog before downFile shows it. DOWNFILEMAXSTEP
     * and DOWNFILESTEP messages from the download thread then set its maximum and position.
     */
    public void downNewVersionAPK() {
        pBar = new ProgressDialog(instance);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setCancelable(false);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        instance.downFile(url_update);
    }

    /**
     * Back opens the exit prompt and menu calls MenuGameAlert. Both return false without calling
     * super, so the default back handling of Activity does not run for them; other keys go to
     * super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cantCancel)
            return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitGameAlert();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            MenuGameAlert();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void MenuGameAlert() {
    }

    /**
     * The confirm button ends the whole process with System.exit(0), so no further lifecycle
     * callbacks of this activity are needed to shut down. The key listener returns true for every
     * key and the dialog is not cancelable, so only the two buttons close it.
     */
    private void showExitGameAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("gamelog", "onJsAlert keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same prompt setup as showExitGameAlert, but confirming posts CLEANDATAANDREWORK, which tears
     * down the web view, deletes the downloaded data directory and restarts the network check.
     */
    public void rebuildResource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        instance.mHandler.sendEmptyMessage(CLEANDATAANDREWORK);
                    }
                })
                .setNegativeButton("取消", null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("gamelog", "onJsAlert keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Order matters: the duplicate-launch check runs before super.onCreate, and window features
     * and flags are set before any setContentView. Full setup only runs when instance is null, so
     * a second creation while one exists only applies the window settings.
     */
    public void onCreate(Bundle savedInstanceState) {
        // When this activity is not at the root of its task and was started by a launcher
        // MAIN/LAUNCHER intent, it finishes. Tapping the icon again then returns to the running
        // task instead of stacking another game activity.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        super.onCreate(savedInstanceState);
        Log.i("gamelog", "getExternalFilesDir(null).getAbsolutePath() = " + getExternalFilesDir(null).getAbsolutePath());
        Log.i("gamelog", "getExternalFilesDir(null).getPath() = " + getExternalFilesDir(null).getPath());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.MyTheme);
        DeviceActivity.init(this);
        CG.instance = null;
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pManager = (PowerManager) getSystemService(android.content.Context.POWER_SERVICE);
        // Screen-bright wake lock acquired here and released only in onDestroy, keeping the screen
        // lit for the activity's whole life in addition to FLAG_KEEP_SCREEN_ON.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "gamelog");
        mWakeLock.acquire();
        DevicePerformance.initMethod();
        ToolUtils.saveDeviceFile(DeviceInfo.getCpuName2().getBytes());
        // devicePerformance is compared with DevicePerformance.HI in PBROVER and onResume to
        // decide whether the low-resource check runs.
        devicePerformance = DevicePerformance.isLow(this);
        Log.i("gamelog", " DevicePerformance devicePerformance = " + devicePerformance);
        ResPerformance = DevicePerformance.getResourceLevel(devicePerformance);
        Log.i("gamelog", " DevicePerformance ResPerformance = " + ResPerformance);
        hideNavigationBar(getWindow());
        //监听导航栏的可见状态变化
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //导航栏状态变化后，3秒后重新隐藏导航栏
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(HIDENBAR);
                    }
                }, 3000);
            }
        });
        if (instance == null) {
            // A missing or empty stored client id is treated as a first run: a new id is generated
            // and saved, the anti-aliasing choice is made and stored, and a type-1 device report
            // is sent.
            GameEnvironment.UserAccountInfoClientId = ToolUtils.readInfoFile();
            Log.i("gamelog", "getPre GameEnvironment.UserAccountInfoClientId = " + GameEnvironment.UserAccountInfoClientId);
            if (GameEnvironment.UserAccountInfoClientId == null || GameEnvironment.UserAccountInfoClientId.length() == 0 || GameEnvironment.UserAccountInfoClientId == "") {
                GameEnvironment.UserAccountInfoClientId = ToolUtils.getGenerateClientId();
                ToolUtils.saveInfoFile(GameEnvironment.UserAccountInfoClientId.getBytes());
                Log.i("gamelog", "set GameEnvironment.UserAccountInfoClientId = " + GameEnvironment.UserAccountInfoClientId);
                isFXAA = DeviceFXAA.openFXAA(this, devicePerformance);
                if (isFXAA) {
                    setPre("FXAA", "1");
                } else {
                    setPre("FXAA", "0");
                }
                isFXAAInit = 1;
                //设备上报
                serverDadian(1, ResPerformance);
            }
            // Runs when the first-run branch above did not decide. The stored "FXAA" value "1"
            // enables anti-aliasing and any other number disables it; when nothing is stored,
            // DeviceFXAA decides and the result is saved as "1" or "0".
            if (isFXAAInit == -1) {
                String value = getPre("FXAA");
                Log.i("gamelog", "  isFXAAInit AA value = " + value);
                if (value != null) {
                    int num = Integer.parseInt(value);
                    if (num == 1) {
                        isFXAA = true;
                    } else {
                        isFXAA = false;
                    }
                } else {
                    isFXAA = DeviceFXAA.openFXAA(this, devicePerformance);
                    if (isFXAA) {
                        setPre("FXAA", "1");
                    } else {
                        setPre("FXAA", "0");
                    }
                }
                isFXAAInit = 1;
            }
            Log.i("gamelog", "FXAA value = " + isFXAA);
            instance = this;
            gitf = new GameInterFace();
            gc = new GameContact(this);
            pm = new PayChannelManage();
            cgr = new CheckGameResource();
            clr = new CheckLowResource();
            http = new HttpUtils();
            // Registers this activity as the screen-state listener, so onScreenOff can mute music
            // while the screen is off.
            screen = new ScreenObserver(this);
            screen.requestScreenStateUpdate(this);
            gameStatus = 0;
            // The three progress bars are created up front; the PBR/LOWPBR/DOWNLOWPBR step cases
            // call setProgress without a null check and rely on these instances.
            pBar2 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
            pBar3 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
            pBar4 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Aspect ratio as height over width, compared with kuanbi (2.0) below; for 1080×1920
            // it is about 1.78, so is21 and isAllScreen are both false.
            float p = (float) dm.heightPixels / dm.widthPixels;
            float kuanbi = 2.0f;
            Log.i("gamelog", "dm.heightPixels = " + dm.heightPixels);
            Log.i("gamelog", "dm.widthPixels = " + dm.widthPixels);
            Log.i("gamelog", " p = " + p);
            float xdpi = getResources().getDisplayMetrics().xdpi;
            float ydpi = getResources().getDisplayMetrics().ydpi;
            Log.d("gamelog", "xdpi is " + xdpi);
            Log.d("gamelog", "ydpi is " + ydpi);
            Log.d("gamelog", "device: = " + DeviceInfo.getDeviceModel2());
            if (p > kuanbi) {
                is21 = true;
            } else {
                is21 = false;
            }
            if (p >= kuanbi) {
                isAllScreen = true;
            } else {
                isAllScreen = false;
            }
            // For screens at least 1080 px wide, the pixels above 1920 in height are split in
            // half; for example 1080×2340 gives (2340 − 1920) / 2 = 210 px, which ToolUtils.px2dip
            // converts to dip. A height under 1920 gives a negative offset.
            if (dm.widthPixels >= 1080) {
                int offsetPx = (dm.heightPixels - 1920) / 2;
                offsetDip = ToolUtils.px2dip(this, offsetPx);
                Log.i("gamelog", " offsetDip = " + offsetDip);
            }
            // isChuiZi is set only for one exact brand/board/model combination with equal x and y
            // dpi; otherwise isBig is set when offsetDip exceeds 50.
            if (getResources().getDisplayMetrics().xdpi == getResources().getDisplayMetrics().ydpi && Build.BRAND.equals("SMARTISAN") && Build.BOARD.equals("sdm660") && Build.MODEL.equals("OS105")) {
                isChuiZi = true;
            } else if (offsetDip > 50) {
                isBig = true;
            } else {
                isBig = false;
            }
            // Whatever the checks above decided, these three flags end false here. Unless other
            // code sets is21 later, RESUMECROSSWALKWEBVIEW puts the web view straight in as
            // content and the reset cases remove it from its direct parent.
            is21 = false;
            isBig = false;
            isChuiZi = false;
            setContentView(R.layout.splash);
            // Web cache directory inside the app's private cache dir; the two sizes passed to init
            // are 1024 × 1024 × 500 = 524,288,000 and 1024 × 1024 × 100 = 104,857,600 bytes.
            File cacheFile = new File(getCacheDir(), "MagicAndKingShip");
            setCacheModel();
            CacheWebView.getCacheConfig()
                    //初始化cachePath 和 缓存大小
                    .init(this, cacheFile.getAbsolutePath(), 1024 * 1024 * 500, 1024 * 1024 * 100)
                    .enableDebug(false);
            CacheWebView.getCacheConfig().setEncodeBufferSize(1024);
            Log.i("gamelog", " onCreate 1  ");
            // Music volume at or below 6 is raised to exactly 6 with no UI flag (0); for example 3
            // becomes 6, while 10 is left alone.
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i("gamelog", " volume =  " + volume);
            if (volume <= 6) {
                Log.i("gamelog", " setvolume=  " + volume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
            }
            // Starts the splash countdown that leads into the network check.
            onXWalkReady();
            Log.i("gamelog", "GameEnvironment.getWebViewVersion() = " + GameEnvironment.getWebViewVersion());
        }
    }

    /**
     * Called when CHECKGAMERESOURCE arrives; posting NOCGRECHECKINSTALL makes
     * InstallResource.checkInstall run on the handler's thread.
     */
    private void beginStartCheckGame() {
        mHandler.sendEmptyMessage(NOCGRECHECKINSTALL);
    }

    /**
     * Only starts the splash when gameStatus is 0. The thread sleeps in 100 ms steps until
     * m_dwSplashTime is reached. The finally block posts CHECKRESOURCENET even if a sleep throws,
     * so the network check still starts.
     */
    protected void onXWalkReady() {
        Log.i("gamelog", " onXWalkReady !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11 ");
        if (gameStatus == 0) {
            Thread splashTimer = new Thread() {
                public void run() {
                    try {
                        long ms = 0;
                        try {
                            while (ms < m_dwSplashTime) {
                                sleep(100);
                                ms += 100;
                            }
                        } catch (Exception ex) {
                            System.out.println(" ex = " + ex.toString());
                        }
                    } finally {
                        mHandler.sendEmptyMessage(CHECKRESOURCENET);
                    }
                }
            };
            splashTimer.start();
        }
    }

    //获取SharedPreferences 
    public String getPre(String name) {
        // Reads from the private "tchgamemagic" preferences. Returns null when the key is missing
        // or reading throws, which onCreate treats as "no stored anti-aliasing choice".
        String s = null;
        try {
            SharedPreferences share = getSharedPreferences("tchgamemagic", Activity.MODE_PRIVATE);
            s = share.getString(name, null);
        } catch (Exception e) {

        }
        return s;
    }

    //设置SharedPreferences
    public void setPre(String name, String value) {
        // commit() writes synchronously, so the value is on disk when this returns; any exception
        // is swallowed, leaving the old value.
        try {
            SharedPreferences share = getSharedPreferences("tchgamemagic", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(name, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Registers extra file extensions as cacheable for CacheWebView, covering the game's json,
     * image, zip and engine asset files so later loads can be served from the cache configured in
     * onCreate.
     */
    private void setCacheModel() {
        CacheExtensionConfig.addGlobalExtension("json");
        CacheExtensionConfig.addGlobalExtension("ls");
        CacheExtensionConfig.addGlobalExtension("lh");
        CacheExtensionConfig.addGlobalExtension("lm");
        CacheExtensionConfig.addGlobalExtension("lmat");
        CacheExtensionConfig.addGlobalExtension("lsani");
        CacheExtensionConfig.addGlobalExtension("png");
        CacheExtensionConfig.addGlobalExtension("jpg");
        CacheExtensionConfig.addGlobalExtension("lav");
        CacheExtensionConfig.addGlobalExtension("lani");
        CacheExtensionConfig.addGlobalExtension("zip");
    }

    /**
     * Can be called from any thread: the spinner dialog is built in handleMessage on the handler's
     * thread, and m becomes its message text.
     */
    public void startProgress(String m) {
        Message msg = new Message();
        msg.what = NETWORKLOADING;
        msg.obj = m;
        mHandler.sendMessage(msg);
    }

    /**
     * Delivers a Bundle payload in the message data, with obj left null, for handler cases that
     * read getData.
     */
    public void sendMessage(int code, Bundle m) {
        Message msg = new Message();
        msg.what = code;
        msg.setData(m);
        mHandler.sendMessage(msg);
    }

    /**
     * Cancels only the most recently created spinner held in mDialog.
     */
    public void endProgress() {
        mHandler.sendEmptyMessage(NETWORKLOADINGOVER);
    }

    /**
     * Shows m as a long Toast via the BROADCAST case; getGameUrl uses it for server messages and
     * the final connection failure.
     */
    public void startBroadCast(String m) {
        Message msg = new Message();
        msg.what = BROADCAST;
        msg.obj = m;
        mHandler.sendMessage(msg);
    }

    //获取SharedPreferences 
    public String getAPPLS(String name) {
        // The "magicAppLs" file is separate from getPre's file. A missing key returns null because
        // of getString's default; the initial "" is returned only when reading throws.
        String s = "";
        try {
            SharedPreferences share = getSharedPreferences("magicAppLs", Activity.MODE_PRIVATE);
            s = share.getString(name, null);
        } catch (Exception e) {

        }
        return s;
    }

    //设置SharedPreferences
    public void setAPPLS(String name, String value) {
        // Same synchronous commit as setPre, against the "magicAppLs" file.
        try {
            SharedPreferences share = getSharedPreferences("magicAppLs", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(name, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Local-model path: closes the spinner, then lets InstallResource verify the installed
     * resources when sdcard is true.
     */
    private void checkVersionLocal() {
        endProgress();
        if (sdcard) {
            InstallResource.getInstance().checkInstall();
        }
    }

    /**
     * Network path: posts COMPAREJSON, which also ends in InstallResource.checkInstall but runs it
     * on the handler's thread.
     */
    private void checkVersion() {
        Log.i("gamelog", "checkVersion = ");
        if (sdcard) {
            mHandler.sendEmptyMessage(COMPAREJSON);
        }
    }

    /**
     * Clears cantCancel so keys are handled again, then lets CheckGameResource check the local
     * resource file without the network.
     */
    public void checkGameResourceLocal() {
        cantCancel = false;
        cgr.checkResBinFileLocal();
    }

    /**
     * Same as checkGameResourceLocal but through CheckGameResource's network check; PBROVER and
     * LOWPBROVER choose between them by DEBUGLOCALMODEL.
     */
    public void checkGameResource() {
        cantCancel = false;
        cgr.checkResBinFile();
    }

    /**
     * Shows pBar first, so downNewVersionAPK must have created it. The request runs on a new
     * thread and reports back only by handler messages: maximum size, bytes so far after each
     * read, then INSTALLUPDATE or an error code.
     */
    public void downFile(final String url) {
        pBar.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        // Content length is cast to int for the dialog's maximum; when the server
                        // sends no length the library returns -1.
                        long length = entity.getContentLength();
                        InputStream is = entity.getContent();
                        Message msg = new Message();
                        msg.what = DOWNFILEMAXSTEP;
                        msg.obj = (int) length;
                        mHandler.sendMessage(msg);
                        if (is != null) {
                            File file = new File(ToolUtils.getExternalStorageDirectory(), UPDATE_SAVENAME);
                            // Any earlier download with the same name is removed before writing,
                            // so the installer only sees the new file.
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            // Each read of up to 1024 bytes posts the running total; for example a
                            // 3,000-byte body read as 1024, 1024, 952 posts 1024, 2048 and 3000.
                            while ((ch = is.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                msg = new Message();
                                msg.what = DOWNFILESTEP;
                                msg.obj = count;
                                mHandler.sendMessage(msg);
                            }
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            mHandler.sendEmptyMessage(INSTALLUPDATE);
                        } else {
                            mHandler.sendEmptyMessage(ENTERUPDATERROR);
                        }
                    } else {
                        mHandler.sendEmptyMessage(ENTERUPDATERROR);
                    }
                } catch (FileNotFoundException e) {
                    mHandler.sendEmptyMessage(MAYBESDCARDMISS);
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    mHandler.sendEmptyMessage(ENTERUPDATERROR);
                    e.printStackTrace();
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(ENTERUPDATERROR);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Hands the downloaded APK to the system package installer through ACTION_VIEW with the APK
     * MIME type and a file URI.
     */
    public void installUpdate() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(ToolUtils.getExternalStorageDirectory(), UPDATE_SAVENAME)), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * Removes the temporary update APK, only when DeviceInfo reports an SD card.
     */
    private void delUpdateTmpFile() {
        if (DeviceInfo.hasSDCard()) {
            File file = new File(ToolUtils.getExternalStorageDirectory(), UPDATE_SAVENAME);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void sendStatistics(String set) {
    }

    /**
     * Created during field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread constructing the activity, the main thread. Every view and dialog
     * change posted from worker threads goes through this switch.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The dialog is non-cancelable and its button opens system settings: the general
                // settings screen on API levels above 10, the wireless settings screen on older
                // ones.
                case NONETWORK: //无网络
                    if (builder == null) {
                        builder = new AlertDialog.Builder(instance).setTitle("设置网络")
                                .setMessage("网络错误，请检查手机网络设置")
                                .setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                            instance.startActivity(new Intent(
                                                    Settings.ACTION_SETTINGS));
                                        } else {
                                            instance.startActivity(new Intent(
                                                    Settings.ACTION_WIRELESS_SETTINGS));
                                        }
                                    }
                                }).create();
                        builder.setCancelable(false);
                    }
                    if (!builder.isShowing()) {
                        builder.show();
                    }
                    break;
                // A new spinner replaces mDialog each time; obj must be the String message.
                case NETWORKLOADING:
                    mDialog = new ProgressDialog(instance);
                    mDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mDialog.setIndeterminate(true);

                    String m = (String) msg.obj;
                    mDialog.setMessage(m);
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                    break;
                case NETWORKLOADINGOVER:
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    break;
                // The non-cancelable prompt leaves only its download button, which starts
                // downNewVersionAPK.
                case UPDATEVERSION:
                    if (updateVersionMessage == null) {
                        updateVersionMessage = new AlertDialog.Builder(instance).setTitle("版本更新").setMessage("游戏版本已更新，请下载最新版本获得更好体验！").setPositiveButton("版本更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downNewVersionAPK();
                            }
                        }).create();
                        updateVersionMessage.setCancelable(false);
                    }
                    if (!updateVersionMessage.isShowing()) {
                        updateVersionMessage.show();
                    }
                    break;
                // Closes the download dialog first. Retry sets gameStatus to 2 and runs
                // checkVersion again; the settings button opens wireless settings and then ends
                // the process.
                case ENTERUPDATERROR:
                    if (pBar != null) {
                        pBar.cancel();
                    }
                    if (enterUpdateErrorMessage == null) {
                        enterUpdateErrorMessage = new AlertDialog.Builder(instance).setTitle("更新版本网络出错").setMessage("网络错误，请重新尝试或是检查手机网络设置。").setPositiveButton("重新尝试", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                gameStatus = 2;
                                checkVersion();
                            }
                        }).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                instance.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                System.exit(0);
                            }
                        }).create();
                        enterUpdateErrorMessage.setCancelable(false);
                    }
                    if (!enterUpdateErrorMessage.isShowing()) {
                        enterUpdateErrorMessage.show();
                    }
                    break;
                case INSTALLUPDATE:
                    if (pBar != null) {
                        pBar.cancel();
                    }
                    instance.installUpdate();
                    break;
                // obj is the existing downloaded File, kept in deleteFile for the button handlers.
                // Install reuses it through INSTALLUPDATE; the other button deletes it and
                // downloads again.
                case NEEDDELUPDATEAPK: //删除不可用文件
                    deleteFile = (File) msg.obj;
                    if (delFileMessage == null) {
                        delFileMessage = new AlertDialog.Builder(instance).setTitle("更新").setMessage("SD卡已有下载文件").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mHandler.sendEmptyMessage(INSTALLUPDATE);
                            }
                        }).setNegativeButton("重新下载并替换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (deleteFile != null) {
                                    deleteFile.delete();
                                }
                                downNewVersionAPK();
                            }
                        }).create();
                        delFileMessage.setCancelable(false);
                    }
                    if (!delFileMessage.isShowing()) {
                        delFileMessage.show();
                    }
                    break;
                // Posted by downFile when the target file cannot be opened; its button restarts
                // the whole APK download with a fresh dialog.
                case MAYBESDCARDMISS:
                    if (pBar != null) {
                        pBar.cancel();
                    }
                    if (nosdcard == null) {
                        nosdcard = new AlertDialog.Builder(instance).setTitle("更新失败").setMessage("SD卡连接错误，请检查sd卡").setPositiveButton("重新更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                downNewVersionAPK();
                            }
                        }).create();
                        nosdcard.setCancelable(false);
                    }
                    if (!nosdcard.isShowing()) {
                        nosdcard.show();
                    }
                    break;
                // DEBUGLOCALMODEL, set by getGameUrl when no update URL is given, selects the
                // local check. In that branch the spinner is shown and closed right away.
                case CHECKVERSION:
                    gameStatus = 2;
                    instance.startProgress("版本更新检查......");
                    if (!GameEnvironment.DEBUGLOCALMODEL) {
                        checkVersion();
                    } else {
                        instance.endProgress();
                        Log.i("gamelog", "checkVersionLocal.......");
                        checkVersionLocal();
                    }
                    break;
                case BROADCAST:
                    Toast.makeText(instance, (String) msg.obj, Toast.LENGTH_LONG)
                            .show();
                    break;
                // obj is the Integer boxed from the int length in downFile; DOWNFILESTEP then
                // moves the bar toward it.
                case DOWNFILEMAXSTEP:
                    int max = (Integer) msg.obj;
                    pBar.setMax(max);
                    pBar.setProgress(0);
                    break;
                case DOWNFILESTEP:
                    int stepnow = (Integer) msg.obj;
                    pBar.setProgress(stepnow);
                    break;
                // Builds mobarg from eight fields joined by "#" in the order client id, channel,
                // device id, SDK, model, network type, browser type, local version. The string
                // goes through ToolUtils.getBase64 and is then URL-encoded as UTF-8. The main
                // layout is then shown and the platform SDK created and initialised.
                case STARTGAME: {
                    try {
                        StringBuffer sb = new StringBuffer();
                        GameEnvironment.mobarg = URLEncoder.encode(ToolUtils.getBase64(sb.append(GameEnvironment.UserAccountInfoClientId)
                                .append("#").append(GameEnvironment.channel)
                                .append("#").append(DeviceInfo.getIMEI())
                                .append("#").append(DeviceInfo.getSDK())
                                .append("#").append(DeviceInfo.getDeviceModel())
                                .append("#").append(DeviceInfo.getNetworkFashion())
                                .append("#").append(GameEnvironment.getBrowserType())
                                .append("#").append(DeviceInfo.getLocalVersion()).toString()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    hideNavigationBar(getWindow());
                    setContentView(R.layout.main);
                    ImageButton buttonLogin0 = findViewById(R.id.buttonLogin);
                    if (buttonLogin0 != null) {
                        // The listener checks platform at click time because platform is only
                        // assigned a few lines below, after the listener is set.
                        buttonLogin0.setOnClickListener(new ImageButton.OnClickListener() {
                            public void onClick(View v) {
                                if (platform != null) {
                                    platform.login();
                                }
                            }
                        });
                    }
                    TextView tt = findViewById(R.id.clientid);
                    tt.setTextSize(14);
                    if (tt != null) {
                        tt.setText(GameEnvironment.UserAccountInfoClientId + GameEnvironment.getWebViewVersion());
                    }
                    platform = new SDKPlatform();
                    platform.init(instance);
                }
                break;
                case DOWNFILEOVER:
                    instance.pBar.dismiss();
                    break;
                // pBar2 tracks resource installation, pBar3 low-resource unzipping and pBar4
                // low-resource downloading. Each MAXSTEP case shows its bar and resets it to 0
                // before the matching STEP messages arrive, and obj is an Integer.
                case PBRMAXSTEP:
                    final int max2 = (Integer) msg.obj;
                    if (pBar2 == null) {
                        pBar2 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
                    }
                    pBar2.setVisibility(View.VISIBLE);
                    pBar2.setMax(max2);
                    pBar2.setProgress(0);
                    break;
                case PBRSTEP:
                    final int stepnow2 = (Integer) msg.obj;
                    pBar2.setProgress(stepnow2);
                    // Each install step also refreshes InstallResource's text alongside the bar.
                    InstallResource.getInstance().refreshText();
                    break;
                case LOWPBRMAXSTEP:
                    final int max3 = (Integer) msg.obj;
                    if (pBar3 == null) {
                        pBar3 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
                    }
                    pBar3.setVisibility(View.VISIBLE);
                    pBar3.setMax(max3);
                    pBar3.setProgress(0);
                    break;
                case LOWPBRSTEP:
                    final int stepnow3 = (Integer) msg.obj;
                    pBar3.setProgress(stepnow3);
                    clr.refreshUnZip();
                    break;
                case DOWNLOWPBRMAXSTEP:
                    final int max4 = (Integer) msg.obj;
                    if (pBar4 == null) {
                        pBar4 = new ProgressBar(instance, null, R.attr.gameProgressDialog);
                    }
                    pBar4.setVisibility(View.VISIBLE);
                    pBar4.setMax(max4);
                    pBar4.setProgress(0);
                    clr.refreshJinDuStart();
                    break;
                case DOWNLOWPBRSTEP:
                    final int stepnow4 = (Integer) msg.obj;
                    pBar4.setProgress(stepnow4);

                    clr.refreshJinDu();
                    break;
                // Installation finished: pBar2 is removed from the content root. Non-HI devices go
                // on to the low-resource check (CHECKLOW); HI devices send a type-5 report and go
                // straight to the game resource check.
                case PBROVER:

                    ViewGroup root = instance.findViewById(android.R.id.content);
                    root.removeView(instance.pBar2);
                    Log.i("gamelog", " PBROVER  ");
                    if (instance.devicePerformance != DevicePerformance.HI) {
                        instance.mHandler.sendEmptyMessage(CHECKLOW);
                    } else {
                        instance.serverDadian(5, instance.ResPerformance);
                        if (GameEnvironment.DEBUGLOCALMODEL) {
                            instance.checkGameResourceLocal();
                        } else {
                            instance.checkGameResource();
                        }
                    }
                    break;
                // Low-resource unzip finished: removes pBar3 and joins the HI path with the same
                // type-5 report and resource check.
                case LOWPBROVER:
                    ViewGroup rootl = instance.findViewById(android.R.id.content);
                    rootl.removeView(instance.pBar3);
                    Log.i("gamelog", " LOWPBROVER  ");
                    instance.serverDadian(5, instance.ResPerformance);
                    if (GameEnvironment.DEBUGLOCALMODEL) {
                        instance.checkGameResourceLocal();
                    } else {
                        instance.checkGameResource();
                    }
                    break;
                // Low-resource download finished: removes pBar4 and starts unzipping the
                // low-resource package.
                case DOWNLOWPBROVER:
                    ViewGroup root1 = instance.findViewById(android.R.id.content);
                    root1.removeView(instance.pBar4);
                    clr.startUnzipLow();
                    break;
                case SDCARDFULL:
                    Toast toast2 = Toast.makeText(instance, "SD卡空间已满", Toast.LENGTH_LONG);
                    // Centred, shifted 60 px down from the centre.
                    toast2.setGravity(Gravity.CENTER, 0, 60);
                    toast2.show();
                    break;
                // An empty RESUPDATEURL from getGameUrl means no download source: a non-cancelable
                // dialog that swallows keys offers only a retry, which runs checkNet again.
                // Otherwise CheckGameResource starts the download.
                case DOWNLOADRESOURCE:
                    Log.i("gamelog", "downLoadResource 11111111111111111111111");
                    if (GameEnvironment.RESUPDATEURL.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
                        builder.setMessage("更新尚未开放").setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("gamelog", "checkNet 3333333333333 ");
                                checkNet();
                            }
                        });
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                Log.v("gamelog", "onJsAlert keyCode==" + keyCode + "event=" + event);
                                return true;
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    } else {
                        cgr.downLoadResource();
                    }
                    break;
                // NOCGRECHECKINSTALL and COMPAREJSON run the same installation check; they are
                // separate codes for the game-check and version-check paths.
                case NOCGRECHECKINSTALL:


                    InstallResource.getInstance().checkInstall();
                    break;
                case COMPAREJSON:
                    InstallResource.getInstance().checkInstall();
                    break;
                // obj must be a String holding two parts around "@", for example "a@b" calls
                // checkGameByHttp("a", "b"); without "@" the split gives one element and p[1]
                // throws.
                case CHECKGAMERESOURCEJSON:
                    String msg2 = (String) msg.obj;
                    String[] p = msg2.split("@");
                    cgr.checkGameByHttp(p[0], p[1]);
                    break;
                // Creates and sets up the web view once, reads index.html from the SD card data
                // path, and loads it with URLS as base URL. The view is placed directly as content
                // unless is21 selects a layout with a b2 container. gameStatus becomes 3 only
                // after loading succeeds; a missing file leaves it unchanged.
                case RESUMECROSSWALKWEBVIEW:
                    if (mCacheWebView == null) {
                        mCacheWebView = new GameWebView(instance);
                        mCacheWebView.initWebSetting();
                    }
                    try {
                        FileInputStream fin = new FileInputStream(DeviceInfo.getSDPath() + "/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/index.html");
                        int length = fin.available();
                        byte[] buffer = new byte[length];
                        fin.read(buffer);
                        fin.close();
                        String data = EncodingUtils.getString(buffer, "utf-8");
                        mCacheWebView.loadDataWithBaseURL(instance.URLS, data, "text/html", "utf-8", null);
                        Log.i("gamelog", "FrameLayout  3333333333333333333333 is21 = " + is21);
                        hideNavigationBar(getWindow());

                        if (is21) {
                            if (isChuiZi) {
                                setContentView(R.layout.game_main_chuizi);
                            } else if (isBig) {
                                setContentView(R.layout.game_main_2);
                            } else {
                                setContentView(R.layout.game_main);
                            }
                            FrameLayout lp2 = findViewById(R.id.b2);
                            lp2.addView(mCacheWebView.getShowWebView());
                        } else {
                            setContentView(mCacheWebView.getShowWebView());
                        }
                        gameStatus = 3;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted by the Timer task in onCreate, so the re-hide runs on the main thread.
                case HIDENBAR:
                    hideNavigationBar(getWindow());
                    break;
                case CHECKGAMERESOURCE: {
                    beginStartCheckGame();
                }
                break;
                case CHECKLOW: {
                    clr.checkLowResource();
                }
                break;
                case REBUILDRESOURCE: {
                    rebuildResource();
                }
                break;

                // Full reset: detaches the web view from its container, returns to the main
                // layout, frees web view memory, empties the four frames, resets CheckGameResource
                // and marks init as needed. LOCALVERSIONRESHIGH then deletes the downloaded data
                // directory and restarts checkNet, so everything is fetched again.
                case CLEANDATAANDREWORK: {
                    if (mCacheWebView != null) {
                        Log.i("gamelog", "FrameLayout  is21 = " + is21);
                        if (is21) {
                            FrameLayout lp2 = findViewById(R.id.b2);
                            lp2.removeView(mCacheWebView.getShowWebView());
                        } else {
                            ViewGroup vg = (ViewGroup) mCacheWebView.getShowWebView().getParent();
                            vg.removeView(mCacheWebView.getShowWebView());
                        }
                    }
                    gameStatus = 0;
                    hideNavigationBar(getWindow());
                    setContentView(R.layout.main);
                    if (mCacheWebView != null) {
                        mCacheWebView.freeMemory();
                    }
                    if (instance.frame != null) {
                        instance.frame.removeAllViews();
                    }
                    if (instance.frame2 != null) {
                        instance.frame2.removeAllViews();
                    }
                    if (instance.frame3 != null) {
                        instance.frame3.removeAllViews();
                    }
                    if (instance.frame4 != null) {
                        instance.frame4.removeAllViews();
                    }

                    if (cgr != null) {
                        cgr.reset();
                    }
                    System.gc();
                    Log.i("gamelog", " CLEANDATAANDREWORK  ");
                    instance.needinit = true;
                    instance.needinitStart = true;
                    instance.mHandler.sendEmptyMessage(LOCALVERSIONRESHIGH);
                }
                break;
                // Returns to the login screen: detaches the web view the same way as
                // CLEANDATAANDREWORK and shows a login button that hides itself on click. It tells
                // the page to run DestroyGame(), frees memory and calls platform.login() directly,
                // which requires STARTGAME to have created platform.
                case RELOGIN:
                    if (mCacheWebView != null) {
                        Log.i("gamelog", "FrameLayout 22222222222222  is21 = " + is21);
                        if (is21) {
                            FrameLayout lp2 = findViewById(R.id.b2);
                            lp2.removeView(mCacheWebView.getShowWebView());
                        } else {
                            ViewGroup vg = (ViewGroup) mCacheWebView.getShowWebView().getParent();
                            vg.removeView(mCacheWebView.getShowWebView());
                        }
                    }
                    gameStatus = 0;
                    hideNavigationBar(getWindow());
                    setContentView(R.layout.main);
                    ImageButton buttonLogin = findViewById(R.id.buttonLogin);
                    if (buttonLogin != null) {
                        buttonLogin.setVisibility(View.VISIBLE);
                        buttonLogin.setOnClickListener(new ImageButton.OnClickListener() {
                            public void onClick(View v) {
                                v.setVisibility(View.INVISIBLE);
                                if (platform != null) {
                                    platform.login();
                                }
                            }
                        });
                    }
                    TextView tt2 = findViewById(R.id.clientid);
                    tt2.setTextSize(14);
                    if (tt2 != null) {
                        tt2.setText(GameEnvironment.UserAccountInfoClientId + GameEnvironment.getWebViewVersion());
                    }

                    GameJSActionManager.getInstance().javaToJSFunction("DestroyGame()");
                    if (mCacheWebView != null) {
                        mCacheWebView.freeMemory();
                    }
                    System.gc();
                    Log.i("gamelog", " platform login 2  ");
                    instance.needinit = true;
                    instance.needinitStart = true;
                    platform.login();
                    break;
                // HIDELOGINBUTTON and SHOWLOGINBUTTON do nothing when the current layout has no
                // buttonLogin view.
                case HIDELOGINBUTTON:
                    ImageButton buttonLogin00 = findViewById(R.id.buttonLogin);
                    if (buttonLogin00 != null) {
                        buttonLogin00.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SHOWLOGINBUTTON:
                    ImageButton buttonLogin01 = findViewById(R.id.buttonLogin);
                    if (buttonLogin01 != null) {
                        buttonLogin01.setVisibility(View.VISIBLE);
                        buttonLogin01.setOnClickListener(new ImageButton.OnClickListener() {
                            public void onClick(View v) {
                                v.setVisibility(View.INVISIBLE);
                                if (platform != null) {
                                    platform.login();
                                }
                            }
                        });
                    }
                    break;

                // Posted by the splash thread in onXWalkReady; it starts the startup network
                // check.
                case CHECKRESOURCENET:
                    Log.i("gamelog", "checkNet 44444444444444 ");
                    checkNet();
                    break;

                // frame2 is detached from its parent and set to null before the main layout is
                // shown, so a later check cannot reuse the old frame, then the network check
                // restarts.
                case CHECKRESOURCENETFORDOWNLOAD:
                    if (instance.frame2 != null) {
                        instance.frame2.removeAllViews();
                        ViewGroup vg = (ViewGroup) instance.frame2.getParent();
                        vg.removeView(instance.frame2);
                        instance.frame2 = null;
                    }
                    hideNavigationBar(getWindow());
                    setContentView(R.layout.main);
                    Log.i("gamelog", "checkNet 5555555555555 ");
                    checkNet();
                    break;

                // obj is the download size text shown in the mobile-network prompt. Start begins
                // the low-resource download; the settings button sets needResumeCheckLowRes so
                // onResume re-runs CHECKLOW after the user returns.
                case GETLOWRESDOWNSIZE:
                    String msgalertlowRes = (String) msg.obj;
                    Dialog alertLowResbuilder = new AlertDialog.Builder(GameActivity.instance).setTitle("网络提示").setMessage("检测到您正在使用移动网络，本次更新需要下载资源" + msgalertlowRes + "，是否立即开始\n").setPositiveButton("立即开始", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clr.startDownZipLow();
                        }
                    }).setNegativeButton("设置WIFI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            needResumeCheckLowRes = true;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                instance.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                instance.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    }).create();
                    alertLowResbuilder.setCancelable(false);
                    alertLowResbuilder.show();
                    break;

                case PLATFORMLOGIN:
                    if (platform != null) {
                        platform.login();
                    }
                    break;

                // obj is the text to show. The empty button listener still closes the dialog,
                // since AlertDialog buttons dismiss it, while the key listener swallows every key,
                // so back cannot close it.
                case ALERTMESSAGE:
                    String msgalert = (String) msg.obj;
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(GameActivity.instance);
                    alertbuilder.setMessage(msgalert).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertbuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    alertbuilder.setCancelable(false);
                    alertbuilder.create().show();
                    break;

                case GC:
                    if (mCacheWebView != null) {
                        mCacheWebView.freeMemory();
                    }
                    break;

                // Outside the game (gameStatus not 3) and while not paused, a counter that is
                // already non-zero advances by one and wraps back to 0 at 200; for example 199
                // becomes 200 and then 0.
                case NETNOGOOD:
                    if (gameStatus != 3) {
                        if (!showWarningInterrupt && showWarning != 0) {
                            showWarning++;
                            if (showWarning >= 200) {
                                showWarning = 0;
                            }
                        }
                    }
                    break;

                // Recursively deletes the "selvavik" directory under external storage and then
                // runs checkNet, so resources are checked and downloaded again from scratch.
                case LOCALVERSIONRESHIGH:
                    File f = new File(ToolUtils.getExternalStorageDirectory() + "/selvavik/");
                    if (f.exists()) {
                        ToolUtils.RecursionDeleteFile(f);
                    }
                    Log.i("gamelog", "checkNet 2222222222 ");
                    checkNet();
                    break;
            }
        }
    };

    boolean needcheckVersion = true;
    boolean senddeviceok = false;

    /**
     * *********************************************************
     * 屏幕监听
     * **********************************************************
     */
    private ScreenObserver screen;

    @Override
    public void onScreenOn() {
        Log.i("gamelog", " onScreenOn !!!!!!!!!!!!!!!!!! ");
    }

    /**
     * Saves the music volume only when none is saved yet, then mutes. For example, volume 8 with
     * the screen going off saves 8; a later onPause sees 8 already saved and does not overwrite it
     * with 0.
     */
    @Override
    public void onScreenOff() {
        Log.i("gamelog", " onScreenOff !!!!!!!!!!!!!!!!!! ");
        //已锁屏，静音
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (currentVolume == 0) {
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Log.i("gamelog", " onScreenOff !!!!!!!!!!!!!!!!!!currentVolume = " + currentVolume);
    }

    @Override
    public void onUserPresent() {
        Log.i("gamelog", " onUserPresent !!!!!!!!!!!!!!!!!! ispause = " + ispause);
        Log.i("gamelog", " onUserPresent !!!!!!!!!!!!!!!!!! currentVolume = " + currentVolume);
    }


    /**
     * Forwards every activity result to the platform SDK once it exists, so its login or payment
     * screens can report back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("gamelog", " onActivityResult  requestCode = " + requestCode);
        Log.i("gamelog", " onActivityResult  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (platform != null) {
            platform.onActivityResult(instance, requestCode, resultCode, data);
        }
    }


    /**
     * Cancels the re-hide timer, releases the wake lock and restores a saved music volume. The
     * platform SDK is told after super.onDestroy, and instance is cleared so the next onCreate
     * runs the full setup again.
     */
    protected void onDestroy() {
        timer.cancel();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (currentVolume != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            currentVolume = 0;
        }
        super.onDestroy();
        if (platform != null) {
            platform.onDestroy(this);
        }
        instance = null;
    }

    /**
     * onRestart, onStop and onNewIntent only forward to the platform SDK, and only while instance
     * and platform are set.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("gamelog", "onRestart ");
        if (instance != null) {
            if (platform != null) {
                platform.onRestart(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("gamelog", "onStop ");
        if (instance != null) {
            if (platform != null) {
                platform.onStop(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("gamelog", "onNewIntent ");
        super.onNewIntent(intent);
        if (instance != null) {
            if (platform != null) {
                platform.onNewIntent(intent);
            }
        }
    }

    /**
     * Always forwards to the SDK and freezes the NETNOGOOD counter. When the game is past the
     * splash (gameStatus not 0), the page's PauseApp() is called, the music volume is saved if
     * none is saved yet, music is muted and pauseTime is recorded.
     */
    public void onPause() {
        super.onPause();
        Log.i("gamelog", " onPause !!!!!!!!!!!!!!!!!! ");
        if (instance != null) {
            if (platform != null) {
                platform.onPause(this);
            }
            showWarningInterrupt = true;
            if (gameStatus != 0) {
                GameJSActionManager.getInstance().javaToJSFunction("PauseApp()");
                ispause = true;
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Log.i("gamelog", " onPause !!!!!!!!!!!!!!!!!!currentVolume = " + currentVolume);
                if (currentVolume == 0) {
                    currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                Log.i("gamelog", " onPause !!!!!!!!!!!!!!!!over!!currentVolume = " + currentVolume);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                pauseTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Calls the page's ResumeApp() past the splash and retries checkNet if the network was missing
     * during the check. It re-runs the low-resource check after the settings detour and restores
     * and clears the saved music volume.
     */
    public void onResume() {
        super.onResume();
        Log.i("gamelog", " onResume !!!!!!!!!!!!!!!!!! instance = " + instance);
        Log.i("gamelog", " onResume !!!!!!!!!!!!!!!!!! gameStatus = " + gameStatus);
        if (instance != null) {
            if (platform != null) {
                platform.onResume(this);
            }
            if (gameStatus != 0) {
                GameJSActionManager.getInstance().javaToJSFunction("ResumeApp()");
            }
            showWarningInterrupt = false;
            ispause = false;
            if (gameStatus == 1) {//网络不通  回到前台后需再次尝试
                if (noNet) {
                    noNet = false;
                    Log.i("gamelog", "checkNet 111111111111 ");
                    checkNet();
                }
            }
            if (needResumeCheckLowRes) {
                needResumeCheckLowRes = false;
                if (instance.devicePerformance != DevicePerformance.HI) {
                    instance.mHandler.sendEmptyMessage(CHECKLOW);
                }
            }
            Log.i("gamelog", " onResume !!!!!!!!!!!!!!!!!!currentVolume = " + currentVolume);
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (currentVolume != 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                currentVolume = 0;
            }
        }
    }

    /**
     * Can be called from any thread; the ALERTMESSAGE case builds the dialog on the handler's
     * thread.
     */
    public void alert(String warning) {
        Message msg2 = new Message();
        msg2.what = ALERTMESSAGE;
        msg2.obj = warning;
        mHandler.sendMessage(msg2);
    }

    /**
     * Runs the request on a new thread, resetting the shared HttpUtils parameters first so earlier
     * requests do not leak into this one. The JSON reply must contain success, msg and url
     * (getString throws otherwise), and may contain updateUrl and lowRes. A usable reply either
     * posts CHECKGAMERESOURCE or shows msg and returns.
     */
    private void getGameUrl() {
        new Thread() {
            public void run() {
                Log.i("gamelog", " getGameUrl 0  ");
                instance.http.cleanHttpParam();
                instance.http.setHttpParam("channel", GameEnvironment.channel);
                instance.http.setHttpParam("clientId", GameEnvironment.UserAccountInfoClientId);
                instance.http.setHttpParam("package", "half");
                instance.http.setHttpParam("x5flag", String.valueOf(GameEnvironment.x5have));
                instance.http.setHttpParam("low", String.valueOf(instance.ResPerformance));
                Log.i("gamelog", "channel = " + GameEnvironment.channel);
                Log.i("gamelog", "clientId = " + GameEnvironment.UserAccountInfoClientId);
                Log.i("gamelog", "package = " + "half");
                Log.i("gamelog", "x5flag = " + String.valueOf(GameEnvironment.x5have));
                Log.i("gamelog", "low = " + String.valueOf(instance.ResPerformance));
                HttpResponse httpResponse = instance.http.send(GameEnvironment.WebNetUrl);
                if (httpResponse != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        //正常
                        try {
                            String str = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            Log.i("gamelog", " verification str = " + str);
                            //获得返回json串
                            JSONObject jsonObject = new JSONObject(str);
                            boolean success = jsonObject.getBoolean("success");
                            String msg = jsonObject.getString("msg"); //提示
                            GameEnvironment.TokenUrl = jsonObject.getString("url"); //游戏资源地址
                            if (jsonObject.has("updateUrl")) {
                                GameEnvironment.RESUPDATEURL = jsonObject.getString("updateUrl"); //游戏更新地址
                            }
                            if (jsonObject.has("lowRes")) {
                                GameEnvironment.LOWRESDOWNLOADURL = jsonObject.getString("lowRes"); //低配资源下载地址
                            }
                            Log.i("gamelog", "updateUrl = " + GameEnvironment.RESUPDATEURL);
                            // An empty update URL or the literal text "null" selects the local
                            // resource model; for example updateUrl "" makes DEBUGLOCALMODEL true,
                            // so CHECKVERSION and the PBR paths skip network checks.
                            if (success && !GameEnvironment.TokenUrl.equals("")) {
                                if (GameEnvironment.RESUPDATEURL.equals("") || GameEnvironment.RESUPDATEURL.equals("null")) {
                                    GameEnvironment.DEBUGLOCALMODEL = true;
                                } else {
                                    GameEnvironment.DEBUGLOCALMODEL = false;
                                }
                                mHandler.sendEmptyMessage(CHECKGAMERESOURCE);

                            } else {
                                //提示msg
                                startBroadCast(msg);
                            }
                            return;
                        } catch (Exception e) {
                            Log.i("gamelog", "getGameUrl Exception e = " + e.toString());
                        }
                    }
                }
                // an unreadable answer, another status or no answer: asked again up to three times
                if (trytime < submitRetryNum) {
                    trytime++;
                    // The retry calls getGameUrl again, which starts another thread, and trytime
                    // is shared by all attempts.
                    getGameUrl();
                } else {
                    startBroadCast("无法连接中，请稍后重试");
                }
            }
        }.start();
    }

    /**
     * Sets gameStatus to 1 so onResume knows a check was under way. With a network the game URL
     * request starts. Without one the no-network dialog is posted only once, and noNet lets
     * onResume retry when the app returns to the foreground.
     */
    public void checkNet() {
        gameStatus = NETWORKLOADING;
        if (DeviceInfo.isNetworkAvailable()) {
            Log.i("gamelog", " checkNet getGameUrl !!!!!!!!!!!!!!!!!! ");
            getGameUrl();
        } else {
            if (!noNet) {
                mHandler.sendEmptyMessage(NONETWORK);
                noNet = true;
            }
        }
    }

    /**
     * Logs the per-app memory class, then starts a thread that loops for the life of the process.
     * Every 10 s it logs system free memory and the sum of six Debug.MemoryInfo totals. Those
     * totals are in kB, so for example a sum of 153,600 kB is logged as 150.0 MB.
     */
    public void getHeapSize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Log.i("gamemem", "game----------------------------------------mem up limit = " + activityManager.getMemoryClass());

        memTime = System.currentTimeMillis();

        new Thread() {
            public void run() {
                while (true) {
                    if (System.currentTimeMillis() - memTime >= 10 * (1000)) {
                        memTime = System.currentTimeMillis();
                        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(info);
                        Log.i("gamemem", "系统剩余内存:" + (info.availMem / 1024 / 1024) + "mb");
                        Log.i("gamemem", "系统是否处于低内存运行：" + info.lowMemory);
                        Log.i("gamemem", "当系统剩余内存低于" + (info.threshold / 1024 / 1024) + "MB时就看成低内存运行");
                        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                        Debug.getMemoryInfo(memoryInfo);
                        int privateNum = memoryInfo.getTotalPrivateClean();
                        int privateDirty = memoryInfo.getTotalPrivateDirty();
                        int Pss = memoryInfo.getTotalPss();
                        int sharedClean = memoryInfo.getTotalSharedClean();
                        int sharedDirty = memoryInfo.getTotalSharedDirty();
                        int swappable = memoryInfo.getTotalSwappablePss();
                        int mem = privateNum + privateDirty + Pss + sharedClean + sharedDirty + swappable;
                        Log.i("gamemem", "本应用占用内存:" + mem / (float) 1024 + "mb");
                    }
                }
            }
        }.start();
    }

    /**
     * The device id, channel, client id, model and OS are read on the calling thread and captured
     * for a new thread that sends them with type and performance. The response is only logged.
     * onCreate sends type 1 on first run, and the resource paths send type 5 when installation is
     * done.
     */
    public void serverDadian(int type, int performance) {
        String deviceId = DeviceInfo.getIMEI();
        String channel = GameEnvironment.channel;
        String clientId = GameEnvironment.UserAccountInfoClientId;
        String model = DeviceInfo.getDeviceModel();
        String os = DeviceInfo.getSDK();
        new Thread() {
            public void run() {
                String urls = "http://www.gamelog.example/client-log.jsp";
                HttpUtils http = new HttpUtils();
                http.cleanHttpParam();
                http.setHttpParam("deviceId", deviceId);
                http.setHttpParam("channel", channel);
                http.setHttpParam("clientId", clientId);
                http.setHttpParam("model", model);
                http.setHttpParam("os", os);
                http.setHttpParam("type", String.valueOf(type));
                http.setHttpParam("low", String.valueOf(performance));
                HttpResponse httpResponse = http.send(urls);
                Log.i("gamelog", "serverDadian httpResponse = " + httpResponse);
            }
        }.start();
    }

    /**
     * The layout flags keep content laid out as if the bars were hidden. On API 19 and above the
     * immersive flag keeps the bar hidden until the user swipes; older versions only dim it.
     * Exceptions from the decor view are swallowed.
     */
    public void hideNavigationBar(Window window) {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        try {
            window.getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception e) {
        }
    }
}
