/*
 * Builds a URL query string that describes the running Android device and app, for Unity code to
 * pass on as ad or analytics parameters. getAndroidDeviceInfo takes the context from Unity's
 * current activity and calls the other static getters in a fixed order. It URL-encodes each value
 * except the OS name and joins them as key=value pairs with ampersands. Each lookup that can fail
 * returns a fixed default instead of throwing, so one missing value does not stop the others from
 * being reported.
 */
package com.dradavex.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo
{
	/**
	 * Null turns into an empty string before encoding. URLEncoder encodes a space as a plus sign,
	 * so "Pixel 5" becomes "Pixel+5". UTF-8 is a charset every Java platform must support, so the
	 * empty catch leaves the raw value only in theory.
	 */
	private static String encode(String s){
		String out = (s == null) ? "" : s;
		try {out = URLEncoder.encode(out, "UTF-8");} catch (UnsupportedEncodingException e) {}
		return out;
	}

	public static String getAndroidDeviceInfo(String osName){
		StringBuilder sb = new StringBuilder();
		// UnityPlayer.currentActivity must be set before this call, or it throws a
		// NullPointerException.
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// Android specific
		sb.append("os_name=").append(osName);
		// The order of these appends fixes the order of the keys in the result, starting with
		// os_name, then os_version, android_id and the other identifiers.
		sb.append("&os_version=").append(encode(getReleaseVersion()));
		sb.append("&android_id=").append(encode(getAndroidId(context)));
		sb.append("&device_id=").append(encode(getDeviceId(context)));
		sb.append("&mac_address=").append(encode(getMacAddress(context)));
		sb.append("&gaid=").append(encode(getGoogleAdvertisingId(context)));

		// Packages id
		sb.append("&package=").append(encode(getPackageName(context)));
		sb.append("&version=").append(encode(getPackageVersion(context)));

		// Device details
		sb.append("&device_model=").append(encode(getModelName()));
		sb.append("&device_vendor=").append(encode(getManufacturer()));
		sb.append("&lang=").append(encode(getCurrentLocaleLanguage()));
		return sb.toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageVersion(Context context) {
		// The result stays "unknown" if the package lookup throws. If versionName is null, null is
		// returned, and encode then turns it into an empty value.
		String version = "unknown";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static String getCurrentLocaleLang(Context context) {
		return context.getResources().getConfiguration().locale.getISO3Language();
	}

	public static String getCurrentLocaleCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getCurrentLocaleLanguage () {
		return Locale.getDefault().getLanguage();
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (id == null) ? "unknown" : id;
	}

	// The device id is the Android ID, not the IMEI
	public static String getDeviceId(Context context) {
		// Same value as getAndroidId, so android_id and device_id in the query string are always
		// equal.
		return DeviceInfo.getAndroidId(context);
	}

	public static String getIMEI(Context context) {
		String imei = null;
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		} catch (SecurityException e) {}
		// The IMEI is read only in this getter, and getAndroidDeviceInfo does not call it. A
		// SecurityException from a missing permission leaves it null, which maps to "unknown".
		return (imei == null) ? "unknown" : imei;
	}

	public static String getMacAddress(Context context) {
		String macAddr = null;
		try
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddr = wifiInfo.getMacAddress();
		} catch (SecurityException | NullPointerException e) {}
		return (macAddr == null) ? "00:00:00:00:00:00" : macAddr;
	}

	public static String getGoogleAdvertisingId(Context context) {
		String gaid = "00000000-0000-0000-0000-000000000000";
		try {
			// Reflection avoids a compile-time dependency on Google Play services. If that class
			// is absent, the ClassNotFoundException falls into the catch below.
			Class cls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Object advertisingInfo = null;
			Method getAdvertisingInfo = cls.getMethod("getAdvertisingIdInfo", Context.class);
			if (getAdvertisingInfo == null) { throw new Exception(); }
			// getAdvertisingIdInfo is a static method, so invoke ignores the receiver argument
			// passed here.
			advertisingInfo = getAdvertisingInfo.invoke(cls, context);
			if (advertisingInfo == null) { throw new Exception(); }
			Method getId = advertisingInfo.getClass().getMethod("getId");
			if (getId == null) { throw new Exception(); }
			gaid = (String) getId.invoke(advertisingInfo);
		} catch (Exception e) {
			// Advertising ID unavailable; keep the all-zero default
		}
		return gaid;
	}

	public static String getModelName() { return Build.MODEL; }
	public static String getDeviceName() { return Build.DEVICE; }
	public static String getManufacturer() { return Build.MANUFACTURER; }
	public static String getReleaseVersion() { return Build.VERSION.RELEASE; }
	/**
	 * SDK_INT is turned into its decimal string, so API level 30 gives "30".
	 */
	public static String getSDKVersion() { return Integer.toString(Build.VERSION.SDK_INT); }
}
