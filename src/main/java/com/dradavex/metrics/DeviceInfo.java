/*
 * Collects device, app and locale facts into string maps for metrics. getInfo and getAnonymousInfo
 * each build a fresh HashMap from the static getters on every call, so nothing is cached and each
 * call queries the package manager, settings and locale again. Each getter handles its own lookup
 * failure and returns a fixed fallback string instead. Every key is always put, though a Build
 * field or versionName value may still be null.
 */
package com.dradavex.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

class DeviceInfo
{
    public static Map<String, String> getInfo(Context context)
    {
        Map<String, String> deviceInfo = new HashMap<String, String>();

        deviceInfo.put("platform", getPlatform(context));
        deviceInfo.put("os_version", getReleaseVersion());
        deviceInfo.put("sdk", getSDKVersion());

        deviceInfo.put("android_id", getAndroidId(context));
        deviceInfo.put("gaid", getGoogleAdvertisingId(context));

        deviceInfo.put("package", getPackageName(context));
        deviceInfo.put("client_version", getPackageVersion(context));

        deviceInfo.put("device_model", getModelName());
        deviceInfo.put("device_name", getDeviceName());
        deviceInfo.put("device_vendor", getManufacturer());

        deviceInfo.put("lang", getCurrentLocaleLanguage());
        deviceInfo.put("country", getCurrentLocaleCountry());
        deviceInfo.put("iso_lang", getCurrentLocaleLang(context));

        return deviceInfo;
    }

    /**
     * Uses the same keys and getters as getInfo, except android_id and gaid, so callers can report
     * data without device identifiers.
     */
    public static Map<String, String> getAnonymousInfo(Context context)
    {
        Map<String, String> deviceInfo = new HashMap<String, String>();

        deviceInfo.put("platform", getPlatform(context));
        deviceInfo.put("os_version", getReleaseVersion());
        deviceInfo.put("sdk", getSDKVersion());

        deviceInfo.put("package", getPackageName(context));
        deviceInfo.put("client_version", getPackageVersion(context));

        deviceInfo.put("device_model", getModelName());
        deviceInfo.put("device_name", getDeviceName());
        deviceInfo.put("device_vendor", getManufacturer());

        deviceInfo.put("lang", getCurrentLocaleLanguage());
        deviceInfo.put("country", getCurrentLocaleCountry());
        deviceInfo.put("iso_lang", getCurrentLocaleLang(context));

        return deviceInfo;
    }

    // Reads the "platform_name" meta-data entry, defaulting to "android"
    public static String getPlatform(Context context)
    {
        // This default is kept when the package lookup throws, when the manifest has no meta-data
        // bundle, or when the entry is missing or empty; for example, platform_name="" still gives
        // "android".
        String platform = "android";
        try 
        {
            // GET_META_DATA is required: without it ai.metaData is left unfilled and the default
            // would always be returned.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle != null)
            {
                String value = bundle.getString("platform_name");
                if(value != null && value.isEmpty() == false)
                    platform = value;
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("DeviceInfo", "Unable to get application meta-data", e);
        }

        return platform;
    }

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    public static String getPackageVersion(Context context)
    {
        // This value is returned only when the lookup throws; otherwise the result is whatever
        // versionName holds.
        String version = "unknown";

        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }

        return version;
    }

    public static String getCurrentLocaleLang(Context context)
    {
        String locale = "--";
        try 
        {
            // getISO3Language turns a two-letter code into three letters, so "en" becomes "eng".
            // When no three-letter code exists it throws MissingResourceException, and "--" is
            // returned.
            locale = context.getResources().getConfiguration().locale.getISO3Language();
        } 
        catch (MissingResourceException e) 
        {
        }

        return locale;
    }

    /**
     * These two read the JVM default locale rather than the resources configuration used by
     * getCurrentLocaleLang, so lang and country can disagree with iso_lang if the two locales
     * differ.
     */
    public static String getCurrentLocaleCountry()
    {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentLocaleLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId(Context context)
    {
        // getString returns null when the setting is absent; that case becomes "unknown" so the
        // map never holds a null android_id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(androidId == null)
            androidId = "unknown";
        return androidId;
    }

    public static String getMacAddress(Context context)
    {
        String macAddress = null;

        try
        {
            // A SecurityException is swallowed here. Both that case and a null address lead to the
            // fixed fallback string below.
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = manager.getConnectionInfo().getMacAddress();
        } 
        catch (SecurityException e)
        {
        }

        if(macAddress == null)
            macAddress = "00:00:00:00:00:00";

        return macAddress;
    }

    // Looked up by reflection so the Play Services library stays optional
    public static String getGoogleAdvertisingId(Context context)
    {
        // This value is returned unchanged if any reflective step fails: the method lookup, the
        // invocation throwing, a null info object, or a failed cast.
        String advId = "00000000-0000-0000-0000-000000000000";

        try 
        {
            Class<?> advIdClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfoMethod = advIdClass.getMethod("getAdvertisingIdInfo", Context.class);
            if(getAdvertisingIdInfoMethod == null)
                throw new Exception();
            // getAdvertisingIdInfo is static, so the receiver passed to invoke is ignored.
            Object advIdInfo = getAdvertisingIdInfoMethod.invoke(advIdClass, context);
            if(advIdInfo == null)
                throw new Exception();
            Method getIdMethod = advIdInfo.getClass().getMethod("getId");
            if(getIdMethod == null)
                throw new Exception();
            advId = (String)getIdMethod.invoke(advIdInfo);
        } 
        catch (Exception e) 
        {
        }

        return advId;
    }

    public static String getModelName()
    {
        return Build.MODEL;
    }

    public static String getDeviceName()
    {
        return Build.DEVICE;
    }

    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getReleaseVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion()
    {
        // SDK_INT is an int and is turned into decimal text so that every map value is a String.
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }
}
