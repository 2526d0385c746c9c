/*
 * Gathers device facts from Android system services, Build fields and /proc/cpuinfo for the game's
 * device reports. init must run before getIMEI, getLocalVersion and the network methods, because
 * they read the application context it stores; the methods that take an Activity work without it.
 * The CPU lookups read cpuinfo afresh on each call and fall back to "" or Build values when a key
 * is absent.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the game needs to know of the device: CPU, memory, screen, model, network and SD card.
 */
public class DeviceInfo {

	/**
	 * Set only by init, from the application context. It is null before init, so the network
	 * methods would throw NullPointerException while getIMEI and getLocalVersion catch it and
	 * return "".
	 */
	private static Context context;

	public static void init() {
		context = DeviceActivity.context.getApplicationContext();
	}

	/**
	 * Total memory in GB, rounded up.
	 */
	public static int getTotalRam(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Ceiling division by one GB: a totalMem of exactly 1073741824 * 3 bytes gives 3, while
		// one byte more gives 4.
		long gb = 1024L * 1024 * 1024;
		return (int) ((mi.totalMem + gb - 1) / gb);
	}

	/**
	 * The screen's height in pixels.
	 */
	public static int getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * The CPU's hardware name from /proc/cpuinfo, else the board's hardware name.
	 */
	public static String getCpuName() {
		String hardware = readCpuInfo("Hardware");
		// An unreadable cpuinfo and an empty Hardware value both fall back to Build.HARDWARE.
		return hardware.length() > 0 ? hardware : String.valueOf(Build.HARDWARE);
	}

	/**
	 * A fuller description of the CPU and device, for the device file.
	 */
	public static String getCpuName2() {
		// "model name" is tried first, then "Processor"; if both are missing, processor is left
		// empty. The result is newline-separated key=value lines, for example
		// "hardware=X\nprocessor=Y\ncores=8\nmodel=M N\nsdk=30".
		String processor = readCpuInfo("model name");
		if (processor.length() == 0) {
			processor = readCpuInfo("Processor");
		}
		return "hardware=" + getCpuName() + "\nprocessor=" + processor
				+ "\ncores=" + Runtime.getRuntime().availableProcessors()
				+ "\nmodel=" + getDeviceModel2() + "\nsdk=" + getSDK();
	}

	private static String readCpuInfo(String key) {
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines that have no colon or start with one. The key is trimmed
				// before comparing, so "Hardware\t: X" matches "Hardware" and yields "X". The
				// first matching line wins.
				if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
					return line.substring(colon + 1).trim();
				}
			}
		} catch (IOException e) {
		}
		// Reached when the file can't be read or has no such key; callers treat "" as unknown.
		return "";
	}

	public static String getDeviceModel() {
		return String.valueOf(Build.MODEL);
	}

	public static String getDeviceModel2() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getSDK() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * The device id, or "" where the system does not allow it.
	 */
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw when the permission is missing, and that case is caught below;
			// a null id is also turned into "".
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalVersion() {
		try {
			// The versionName of the installed package; any failure returns "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, so each caller checks for null before using it.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWIFI() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The kind of the connected network ("WIFI", "MOBILE" ...), or "NONE".
	 */
	public static String getNetworkFashion() {
		NetworkInfo info = getActiveNetwork();
		// The type name of a connected network, such as "WIFI".
		return info != null && info.isConnected() ? info.getTypeName() : "NONE";
	}

	public static boolean hasSDCard() {
		// Only the fully mounted state counts; any other storage state gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDPath() {
		return ToolUtils.getExternalStorageDirectory().getPath();
	}
}
