/*
 * Keeps the host Activity in a static field so static helpers can read the app's manifest
 * meta-data and a private SharedPreferences file named "bujianghuUser". init must run before any
 * other call, since every reader dereferences context. The typed meta-data getters all go through
 * readKey and only cast its result, and getPre/setPre are the string store other classes use for
 * saved values.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DeviceActivity {


    public static Activity context;
    public static DeviceActivity instance = null;

    /**
     * Replaces context on every call but creates the singleton only once, then initialises
     * DeviceInfo with the new context already set.
     */
    public static void init(Activity _context) {
        context = _context;
        if (instance == null) {
            instance = new DeviceActivity();
        }

        DeviceInfo.init();
    }

    /**
     * 读取meta-data
     */
    private static Object readKey(String key) {
        Bundle bundle = null;
        // Stays null if the package lookup throws NameNotFoundException, so callers get null
        // rather than an exception.
        Object o = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
            o = bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return o;
    }

    /**
     * 获取int标签
     */
    public static int getInt(String key) {
        // The cast throws ClassCastException unless the stored value is an Integer.
        return (Integer) readKey(key);
    }

    /**
     * 获取string标签
     */
    public static String getString(String key) {
        return (String) readKey(key);
    }

    /**
     * 获取Boolean标签
     */
    public static Boolean getBoolean(String key) {
        return (Boolean) readKey(key);
    }

    public static Object get(String key) {
        return readKey(key);
    }

    /**
     * 读取手机的sharePrefrence参数
     *
     * @param name 参数名
     */
    public static String getPre(String name) {
        String value = "";
        try {
            SharedPreferences share = context.getSharedPreferences("bujianghuUser", Activity.MODE_PRIVATE);
            // Yields null when the name was never saved; the empty string is returned only if
            // reading throws.
            value = share.getString(name, null);
        } catch (Exception ex) {

        }
        return value;
    }

    /**
     * 设置手机的sharePrefrence参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    public static void setPre(String name, String value) {

        try {
            SharedPreferences share = context.getSharedPreferences("bujianghuUser", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(name, value);
            editor.commit();
        } catch (Exception ex) {

        }
    }
}
