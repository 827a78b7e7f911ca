package com.dradavex.newsflash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Wrapper class to pull standard Android OS and hardware variables.
 */
public class DeviceDataGrabber {

	/** 
	 * Reads Android Advertising ID if possible. Requires the Google Play services library;
	 * returns an all-zero ID otherwise.
	 */
	public static String
	getAndroidAdvertisingID() {
		String id = "00000000-0000-0000-0000-000000000000";
		try {
			// Looked up by reflection so the library runs without Play services. A missing class
			// or method throws, which the catch turns into the default ID.
			Class<?> aidcClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method m = aidcClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
			Object adInfo = m.invoke(null, NewsFlash.getActivity().getApplicationContext());
			if (adInfo != null) {
				Class<?> aidiClass = adInfo.getClass();
				Method m2 = aidiClass.getDeclaredMethod("getId");
				String tempId = (String) m2.invoke(adInfo);
				// Encoded so the ID can go into a query string. A null ID throws and keeps the
				// default.
				id = URLEncoder.encode(tempId, "UTF-8");
			}
		} catch (Exception e) {
			NewsFlash.log(2, "DeviceDataGrabber", "Make sure your game is including the google play services lib. Cannot get android advertising ID for this reason: " + e.toString());
		}
		return id;
	}
	
	/** 
	 * Reads Android ID if possible.
	 */
	public static String 
	getAndroidID() {
		String id = "unknown";
		
		@SuppressWarnings("deprecation")
		String androidID = Settings.Secure.getString(NewsFlash.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidID != null) {
			
			try {
				id = URLEncoder.encode(androidID, "UTF-8");
			} catch(Exception e) { /* nothing to do */ }
		}
		
		return id;
	}

	/**
	 * Get robot name
	 * 
	 * @return Return Android device codename. Will be "unknown" if failed to read.
	 */
	public static String
	getDevice() {		
		String device = "unknown";
		try {
			// A null Build.DEVICE makes encode throw, which is caught and leaves "unknown". The
			// same holds for MODEL and RELEASE below.
			device = URLEncoder.encode(Build.DEVICE, "UTF-8");
		} catch (Exception e) { /* nothing to do */ }
		return device;
	}

	/**
	 * Get Android game version code
	 * 
	 * @return Return Android version code (integer). Will be "unknown" if failed to read.
	 */
	public static String
	getGameVersionCode() {
		String version = "unknown";

		try {
			PackageInfo packageInfo = NewsFlash.getActivity().getApplicationContext().getPackageManager().getPackageInfo(NewsFlash.getActivity().getApplicationContext().getPackageName(), 0);
			// Example: versionCode 12 encodes to "12", since digits are unchanged by encoding.
			version = URLEncoder.encode(Integer.toString(packageInfo.versionCode), "UTF-8");
		} catch (Exception e) { /* nothing to do */ }

		return version;
	}

	/**
	 * Get Android game version name
	 * 
	 * @return Return Android version name (string). Will be "unknown" if failed to read.
	 */
	public static String
	getGameVersionName() {
		String version = "unknown";

		try {
			PackageInfo packageInfo = NewsFlash.getActivity().getApplicationContext().getPackageManager().getPackageInfo(NewsFlash.getActivity().getApplicationContext().getPackageName(), 0);
			// A null versionName throws and gives "unknown". Spaces become '+', so "1.0 beta"
			// gives "1.0+beta".
			version = URLEncoder.encode(packageInfo.versionName, "UTF-8");
		} catch (Exception e) { /* nothing to do */ }

		return version;
	}

	/**
	 * Grab OS language
	 * 
	 * @return Returns two letter abbreviation of OS language setting. example: en, fr, de 
	 */
	public static String 
	getLanguage() {
		// Not URL-encoded, unlike the other values.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Get robot model
	 * 
	 * @return Return Android device model name. Will be "unknown" if failed to read.
	 */
	public static String
	getModel() {
		String model = "unknown";

		try {
			model = URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) { /* nothing to do */ }

		return model;
	}

	/**
	 * Gets Android OS version
	 * 
	 * @return Return OS version. Will be "unknown" if failed to read.
	 */
	public static String
	getOSVersion() {
		String osVersion = "unknown";

		try {
			osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
		} catch (Exception e) { /* nothing to do */ }

		return osVersion;
	}

	/**
	 * User location lookup is not implemented.
	 * 
	 * @return Returns "not_yet_implemented"
	 */
	public static String
	getUserLocation() {
		return "not_yet_implemented";
	}

}
