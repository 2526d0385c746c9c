/*
 * Decides whether anti-aliasing is enabled: openFXAA returns true only when the given level equals
 * DevicePerformance.HI, and false for LOW, MID or any other value.
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;

public class DeviceFXAA {


    public static int standard = 5;

    /**
     * 只有高端机(2)开启抗锯齿
     */
    public static boolean openFXAA(Activity context, int pre) {
        DeviceInfo.getTotalRam(context);
        DeviceInfo.getDisplay(context);

        boolean res = false;

        switch (pre) {
            case DevicePerformance.HI:
                res = true;
                break;

        }

        return res;
    }

}
