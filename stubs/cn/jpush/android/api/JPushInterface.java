// STAND-IN for the push service's client, which no registry here serves: init registers the
// device by giving it a registration id of its own, kept in the app's preferences; no push
// message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "push_stand_in";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("registrationId")) {
            prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (debugMode) {
            Log.d("JPush", "registered " + getRegistrationID(context));
        }
    }

    /**
     * The id given at init, or "" before the device is registered.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registrationId", "");
    }
}
