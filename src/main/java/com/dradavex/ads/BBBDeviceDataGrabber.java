/*
 * Static helpers that read identifiers of the device, its OS and the installed app from the
 * Android framework, log them and return them URL-encoded as UTF-8 so they can be placed directly
 * in a query string. Each method catches its own failures and returns a fixed fallback string
 * instead of throwing, usually "unknown". The advertising ID is read through reflection, so the
 * advertising-id library only needs to be present at run time.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URLEncoder;

public class BBBDeviceDataGrabber
{
	private static String LOG_TAG = "BBBDeviceDataGrabber";

	public static String getAndroidID()
	{
		// A null ID or an encoding failure falls through to "unknown"; the empty catch relies on
		// that fall-through.
		String aid = Settings.Secure.getString(BBBAds.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		if(aid != null)
		{
			try
			{
				BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Android ID: "+aid);
				aid = URLEncoder.encode(aid, "UTF-8");
				return aid;
			}
			catch(Exception e)
			{
			}
		}
		BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Android ID: unknown");
		return "unknown";
	}


	public static String getAndroidAdvertisingID()
	{

		try
		{
			// Looked up by name so this class has no compile-time dependency on the library; if it
			// is absent, the exception is caught and the fallback ID is returned.
			Class<?> clazz= Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Class[] args= new Class[1];
			args[0]= Context.class;
			Method method= clazz.getDeclaredMethod ("getAdvertisingIdInfo", args);
			// getAdvertisingIdInfo is static, hence the null receiver.
			Object result= method.invoke(null, BBBAds.getContext());

			if (result != null)
			{
				clazz= result.getClass();
				// getId is looked up on the runtime class of the returned info object.
				method= clazz.getDeclaredMethod ("getId");
				String id = (String) method.invoke(result);
				BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Android Ad ID: "+id);

				id = URLEncoder.encode(id, "UTF-8");
				return id;

			}
		}
		catch(Exception e)
		{
			Log.d(LOG_TAG, "Make sure your game is including the google play services lib. Cannot get android advertising ID for this reason: "+e.toString());
		}

		// Returned when the class is missing, any reflective call throws, or the info object is
		// null.
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Android Ad ID: 00000000-0000-0000-0000-000000000000");
		return "00000000-0000-0000-0000-000000000000";
	}

	public static String getGameVersionName()
	{
		String version="";
		try
		{
			// Flags 0 request only the basic package information, which includes the version
			// fields.
			PackageInfo pInfo = BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(), 0);
			version = pInfo.versionName;
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game Version Name: "+version);
			version = URLEncoder.encode(version, "UTF-8");
			return version;
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game Version Name: unknown");
			return "unknown";
		}
	}


	public static String getGameVersionCode()
	{
		int version=-1;
		try
		{
			PackageInfo pInfo = BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(), 0);
			version = pInfo.versionCode;
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game Version Code: "+version);
			String res = "";
			// The int is turned into text before encoding, e.g. 42 becomes "42".
			res += version;
			res = URLEncoder.encode(res, "UTF-8");
			return res;
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game Version Code: unknown");
			return "unknown";
		}
	}


	public static String getOSVersion()
	{
		String version="";
		try
		{
			// Build fields are read directly; the try only covers encoding failures.
			version = Build.VERSION.RELEASE;
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game OS Version: "+version);
			version = URLEncoder.encode(version, "UTF-8");
			return version;
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Game OS Version: unknown");
			return "unknown";
		}
	}

	public static String getDevice()
	{
		String device="";
		try
		{
			device = Build.DEVICE;
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "device: "+device);
			device = URLEncoder.encode(device, "UTF-8");
			return device;
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "device: unknown");
			return "unknown";
		}
	}

	public static String getModel()
	{
		String model="";
		try
		{
			model = Build.MODEL;
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "model: "+model);
			model = URLEncoder.encode(model, "UTF-8");
			return model;
		}
		catch(Exception e)
		{
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "model: unknown");
			return "unknown";
		}
	}

	public static String getUserLocation()
	{
		return "not_yet_implemented";
	}
}
