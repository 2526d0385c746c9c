/*
 * Runs once at process start. It records the Application singleton, installs the crash handler,
 * starts X5 web-core setup and initialises JPush. The X5 callbacks write GameEnvironment.x5have,
 * which starts at -1: 0 after the core loads, 1 when it fails and the system core is used, and 3
 * whenever download progress is reported. The push registration ID read at the end is stored in
 * GameEnvironment.pushDeviceToken.
 */
package com.selvavik.magicandkingship.game;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

public class GameApplication extends Application{

    public static GameApplication instance;
    private static  final String TAG = "JIGUANG-Example";

    @Override
    public void onCreate() {
        Log.i("baijie","[ExampleApplication] onCreate");
        super.onCreate();
        instance=this;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        //搜集本地tbs内核信息并上报服务器，服务器返回结果决定使用哪个内核加载
        QbSdk.setDownloadWithoutWifi(true);
        // The listener and this callback are registered before initX5Environment is called with
        // cb, so both are in place when setup begins.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("baijie", " x5 onViewInitFinished is " + arg0);
                if (arg0){
                    GameEnvironment.x5have=0;
                }else {
                    GameEnvironment.x5have=1;
                }

            }

            public void onCoreInitFinished() {


            }
        };

        //x5内核下载安装监听
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int i) {
                Log.d("baijie", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("baijie", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
                Log.d("baijie", "onDownloadProgress:" + i);
                // Set on every progress report, replacing whatever value the init callback stored.
                GameEnvironment.x5have = 3;
            }
        });
        QbSdk.initX5Environment(getApplicationContext(), cb);

   /***** JPUSH INIT *******/
        JPushInterface.setDebugMode(false); 	// 关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        GameEnvironment.pushDeviceToken = JPushInterface.getRegistrationID(this);
        Log.i("baijie","register pushDeviceToken = " + GameEnvironment.pushDeviceToken);
    }

}
