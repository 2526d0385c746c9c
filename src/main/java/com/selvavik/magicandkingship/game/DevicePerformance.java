/*
 * Sorts a device into a LOW, MID or HI performance tier, and maps a tier to a resource level. It
 * first matches the lowercased CPU name from DeviceInfo against chip-name lists, then falls back
 * to device-model checks. initMethod copies the string arrays into hash sets and must run before
 * isLow or isLiuGuang; with empty sets isLow goes straight to the model checks and isLiuGuang
 * returns true. Matching is by substring, so a key "msm8974" also matches a CPU name "msm8974ac".
 */
package com.selvavik.magicandkingship.game;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;

public class DevicePerformance {

    /**
     * Tier values returned by isLow and accepted by getResourceLevel and DeviceFXAA.openFXAA.
     */
    public static final int LOW = 0;
    public static final int MID = 1;
    public static final int HI = 2;

    public static int standard = 5;

    /**
     * Any value other than LOW or MID, including out-of-range ones, maps to ETC_HIGH; for example
     * MID (1) gives ETC_MID (2).
     */
    public static int getResourceLevel(int pre) {
        switch (pre) {
            case LOW:
                return ETC_LOW;
            case MID:
                return ETC_MID;
            default:
                return ETC_HIGH;
        }

    }


    /**
     * 资源等级
     */
    public static final int ETC_HIGH = 1;
    /**
     * Resource levels run opposite to tiers: the highest tier gets the smallest number, ETC_HIGH =
     * 1, and LOW gets ETC_LOW = 3.
     */
    public static final int ETC_MID = 2;
    public static final int ETC_LOW = 3;

    /**
     * 低端机
     */
    public static String[] MT_LOW = {
            "msm8674", "msm8674", "msm8274", "apq8074", "msm8939v2", "msm8974", "msm8274", "msm8939", "apq8064t",
            "msm8936", "msm8917", "msm8916", "apq8028", "apq8026", "msm8628", "msm8228", "msm8928", "msm8626", "msm8226",
            "msm8929", "msm8920", "msm8926", "msm8630ab", "msm8930ab", "msm8230ab", "msm8930", "msm8630", "msm8230",
            "msm8909", "msm8208", "msm8208", "msm8612", "msm8610", "msm8212", "msm8210", "msm8625q", "msm8225q",
            "apq8064", "msm8960t", "msm8260a", "msm8660a", "msm8960", "msm8260", "msm8660", "msm8225", "msm8625",


            "apq8074ac", "msm8974aa", "msm8274ac", "msm8274ab", "msm8974ab", "apq8074ab", "msm8974ac",
            "msm8255t", "msm8655t", "msm8255", "apq8055", "msm7230", "msm7630", "qsd8650",
            "qsd8250", "msm7627a", "msm7227a", "msm7627t", "msm7227t", "msm7627", "msm7227",


            "mt6750", "mt6739", "mt6735", "mt6595", "mt6592", "mt6582", "mt6589", "mt6577", "mt6572", "mt6515",
            "mt6175", "mt6515m", "mt6573", "mt6513", "mt6516",


            "hi3830", "hi3630", "hi3620",

            "sdm429", "sdm439", "msm8937", "mt6737", "mt6738", "msm8992", "apq8084", "mt6752", "mt6753",

            "hi3630", "hi3830",


            "hi6210sft", "hisilicon kirin 920", "hisilicon kirin 930", "hisilicon kirin 655", "hisilicon kirin 650", "hisilicon kirin 620", "hisilicon kirin 928", "hisilicon kirin 925", "hisilicon kirin 910",

            "v9r1", "exynos5433", "exynos5430", "exynos7870", "exynos7580", "exynos5433", "exynos5800", "exynos5430", "exynos5422", "exynos5420", "exynos5410", "exynos5260", "exynos5250",
            "exynos4412", "exynos4210", "exynos4212", "exynos3475", "exynos3110",

            "msm8937", "msm8920", "msm8917", "msm8916", "apq8028", "apq8026", "msm8628", "msm8228", "msm8928", "msm8626", "msm8226", "msm8926", "msm8630ab",
            "msm8930ab", "msm8230ab", "msm8930", "msm8630", "msm8230", "msm8909", "msm8208", "msm8612", "msm8610", "msm8212", "msm8210", "msm8625q"
            , "msm8225q",

    };


    /**
     * 中端机
     */
    public static String[] MT_MIDDLE = {
            "msm8940", "msm8994", "sdm450",

            "msm8996 lite", "apq8094", "msm8952", "msm8953", "sdm630", "msm8956",

            "mt6795",
            "hi3635", "hi6250",
            "mt6795m", "mt6755",
            "hisilicon kirin 935"
    };


    /**
     * Filled only by initMethod; duplicate entries in the arrays collapse to one set member.
     */
    public static HashSet<String> lowSet = new HashSet<>();
    public static HashSet<String> middleSet = new HashSet<>();

    public static String[] LIUGUANG = {
            "hi6210sft", "hisilicon kirin 620"
    };

    public static HashSet<String> liuguangSet = new HashSet<>();

    /**
     * 初始化
     */
    public static void initMethod() {
        // Clearing first lets a repeated call reflect any changes made to the public arrays since
        // the last one.
        lowSet.clear();
        middleSet.clear();
        liuguangSet.clear();

        for (int i = 0; i < MT_LOW.length; i++) {
            lowSet.add(MT_LOW[i]);
        }
        for (int i = 0; i < MT_MIDDLE.length; i++) {
            middleSet.add(MT_MIDDLE[i]);
        }

        for (int i = 0; i < LIUGUANG.length; i++) {
            liuguangSet.add(LIUGUANG[i]);
        }
    }

    /**
     * Returns true unless the CPU name contains one of the LIUGUANG keys, in which case it returns
     * false.
     */
    public static boolean isLiuGuang(Activity context) {
        boolean ret = true;
        int ram = DeviceInfo.getTotalRam(context);
        int height = DeviceInfo.getDisplay(context);
        // All keys are lowercase, so the CPU name is lowercased before the substring tests.
        String cpuName = DeviceInfo.getCpuName().toLowerCase();
        for (String cpuKey : liuguangSet) {

            if (cpuName.contains(cpuKey)) {
                ret = false;
                break;
            }
        }
        return ret;

    }

    public static int isLow(Activity context) {

        int ret = 0;
        int ram = DeviceInfo.getTotalRam(context);
        int height = DeviceInfo.getDisplay(context);
        String cpuName = DeviceInfo.getCpuName().toLowerCase();

        Log.i("baijie", "device info = " + "cpuName = " + cpuName + " ram = " + ram + " GB display=" + height + " standard = " + standard + " d = " + DeviceInfo.getDeviceModel());

        // Low keys are checked before middle ones, so a CPU name matching both lists is reported
        // as LOW; ret still holds 0 (LOW) here.
        for (String cpuKey : lowSet) {

            if (cpuName.contains(cpuKey)) {
                return ret;
            }


        }
        for (String cpuKey : middleSet) {
            Log.i("baijie", " mid cpuKey = " + cpuKey);
            if (cpuName.contains(cpuKey)) {
                ret = MID;
                return ret;
            }


        }

        // The model tests are case-sensitive and run only when no CPU key matched; listed models
        // return LOW except the last two, which return MID.
        if (DeviceInfo.getDeviceModel().contains("CHM-TL00H")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHM-UL00")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHM-TL00H")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHM-TL00H")) {
            return ret;
        }

        if (DeviceInfo.getDeviceModel().contains("ALE-UL00")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("ALE-TL00")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHE-TL00")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHE2-UL00")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("CHC-U01")) {
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("BND-AL00")) {
            ret = MID;
            return ret;
        }
        if (DeviceInfo.getDeviceModel().contains("BND-AL10")) {
            ret = MID;
            return ret;
        }

        // Anything not matched by a CPU key or model string is treated as HI.
        ret = HI;

        return ret;
    }

}
