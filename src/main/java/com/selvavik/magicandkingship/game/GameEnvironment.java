/*
 * Holds process-wide build flags, server URLs, storage paths and runtime values shared by the
 * other classes. It also holds the test that chooses between the system WebView path and the X5
 * core. Mutable fields such as pushDeviceToken and x5have are written elsewhere at startup and
 * read later, so they keep their defaults until then.
 */
package com.selvavik.magicandkingship.game;

import android.os.Build;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class GameEnvironment {
	  public final static boolean     DEBUG=true;
	  public final static boolean     CGSKIP=true;
	  public final static boolean     CGUNZIP=false;
	  public final static boolean		DOWNLOADRESUSEPRESSORSELF = false;

	  public final static String      DEBUGUPDATEHTTP="http://203.0.113.1:8201/h5admin/apk_update.jsp";
	  public final static String      OFFICIALUPDATEHTTP="http://203.0.113.1:8201/h5admin/akp_update.jsp";

	  public static boolean DEBUGLOCALMODEL = false;
	  public static  boolean CGINSTALLED = false;
	  public static   String RESUPDATEURL = "";
	  public static   String LOWRESDOWNLOADURL = "";
	  public static   boolean SDCARDFULL = false;


	  public static   String channel = "TAP_001_A";




	/**
	 * 网页的配置
	 */
	  public static   String WebNetUrl = "http://www.game.example/public.jsp";
	  public static   String GameUrl = "";
	  public static   String TokenUrl = "";
	  public static   String UserAccountInfoClientId = "";
	  public static   String DeviceDataJson = "";
	  public static   String mobarg = "";
	  public static   String pushDeviceToken = "";
	  /**
	   * -1 until the X5 setup callbacks run; then 0 for a loaded core, 1 for fallback to the
	   * system core, 3 while a download is in progress.
	   */
	  public static   int x5have = -1;

	/**
	 * 是否6.0系统的设备
	 * <p>
	 * true: 6.0设备
	 * false: 非6.0设备
     */
	public static boolean is6() {

		// Returns true for API level 23 (M) and above, except for one model string and certain
		// brand strings, each of which forces false.
		Log.i("baijie","android.os.Build.VERSION.SDK_INT = " + android.os.Build.VERSION.SDK_INT);
		if (DeviceInfo.getDeviceModel().contains("1503-A01")) {
			return false;
		}

		String model =  DeviceInfo.getDeviceModel().trim().toLowerCase();
		String model2 =  DeviceInfo.getDeviceModel2();
		Log.i("baijie","model = " + model);
		Log.i("baijie","model2 = " + model2);

		String brand  = android.os.Build.BRAND.trim().toLowerCase() ;
		Log.i("baijie","brand = " + brand);

			// This brand is excluded only up to API 23; with SDK 24 this check is skipped and the
			// method reaches the final true.
			if (brand.contains("meizu") && Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
				return false;
			}
			if (brand.contains("letv")  ) {
				return false;
			}
			if (brand.contains("leeco")) {
				return false;
		}



		// Below API 23 every device gets false.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			return true;
		}

		return false;


	}
	public static String getWebViewVersion(){
		// Empty for devices where is6 is true, otherwise the X5 version prefixed " X5: "; each
		// call repeats is6 and its logging.
		return ( is6()  ? "" :( " X5: " + QbSdk.getTbsVersion(GameActivity.instance)));
	}
	public static String getBrowserType(){

		return (is6()  ? "CacheWebView" :("X5_" + QbSdk.getTbsVersion(GameActivity.instance)));
	}

	  public final static String      BASEURL="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";

	  public final static String      TCHGAMEPATH="/selvavik/";
	  /**
	   * GameContact appends this to the external storage directory path to form the sound folder.
	   */
	  public final static String      BASESOUNDURL="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/assets/sound/";
	  public final static String     BASETEMPURL="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/temp/";
	  public final static String      BASEURLHTML="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/index.html";
	  public final static String      LOWBASEURL="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/webapp/";
	  public final static String      INSTALLFILE="/selvavik/data/com.banshu.magicandkingship.magicandkingshipbanshuwebview/install.dat";
	  public final static String      DEVICEINFODAT="/tchgamedevice/device.dat";
	  public final static String      BASEINFODATFILE="/tchgamedevice/info.dat";


	  public final static String     GAMERESOURCENAME="data.zip";

}
