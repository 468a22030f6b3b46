/*
 * Static getters that read the manifest meta-data, the package's version, the Build fields, the
 * display size, the telephony operator, the active network and the locale country from a Context.
 * Failures in the package lookups are logged through LogAgent.error and come back as "" or null
 * instead of an exception. getVersionName and getVersionCode share getPackageInfo.
 */
package cn.galrovex.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the app's meta-data and the device fields that GalroVexHelper.init fills.
 */
public class GalroVexUtil {

    /**
     * The meta-data value as text, "" when absent. aapt stores numbers as Integer and true/false
     * as Boolean, so the value is read as an Object.
     */
    public static String getMetaDataFromApplication(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The value is turned to text with String.valueOf; for example, the Integer 10001,
            // which is how GalroVexTestSupport.setMetaData stores the app id, comes back as
            // "10001".
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (Exception e) {
            LogAgent.error("metaData", e.getMessage());
        }
        return "";
    }

    /**
     * Boolean.parseBoolean gives true only for the text "true" in any letter case, so an absent
     * key, which reads as "", gives false.
     */
    public static boolean getMetaDataBoolFromApplication(Context context, String name) {
        return Boolean.parseBoolean(getMetaDataFromApplication(context, name));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Both sizes are pixel counts taken from the resources' display metrics.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * versionCode is an int turned into text, so 7 becomes "7"; the result is "" when the package
     * info could not be read.
     */
    public static String getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : String.valueOf(packageInfo.versionCode);
    }

    /**
     * Returns null on any lookup failure, which both callers turn into "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogAgent.error("packageInfo", e.getMessage());
        }
        return null;
    }

    /**
     * The country of the configuration's locale, such as "US", rather than the country of the
     * network or SIM.
     */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * The active network's type name, "" when there is none.
     */
    public static String getNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo == null ? "" : networkInfo.getTypeName();
    }

    /**
     * Returns the package name, not a display label.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }
}
