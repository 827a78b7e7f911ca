/*
 * Finds classes listed in the manifest meta-data and forwards the host activity's lifecycle
 * callbacks to their static methods by reflection. onCreate must run first: it fills the class
 * list that every other method walks, appending on each call. Each forwarder looks up a public
 * method by name and parameter types and invokes it with a null receiver, so only static methods
 * are reached. A class lacking the method, or a method that throws, is skipped without stopping
 * the rest. onBackPressed combines the proxies' boolean results.
 */
package com.dradavex.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ActivityProxyObjectHelper
{
	protected static final String TAG = "MasterActivityProxyHelper";
    /**
     * Meta-data value that marks an entry; the entry's key is taken as the fully qualified name of
     * a proxy class.
     */
    public static final String metaDataValue = "UnityPlayerActivityProxy";

	private Activity _context;
    /**
     * Proxy classes in the order found; while empty, every forwarder does nothing.
     */
    private List<Class<?>> _proxyClasses = new ArrayList<Class<?>>();

	public ActivityProxyObjectHelper(Activity context)
	{
		_context = context;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
        try {
            ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the NullPointerException from
            // keySet is caught below and no proxies are registered.
            Bundle bundle = ai.metaData;

            //look through the manifest for all meta data that points to the MasterPlayActivity proxy
            for(String key : bundle.keySet()) {
                try {
                    Object val = bundle.get(key);
                    if(val instanceof String) {
                        String strVal = (String)val;

                        // Matching ignores case, so the marker in any capitalisation registers the
                        // key.
                        if (strVal.equalsIgnoreCase(metaDataValue)) {
                           try {
                                Class<?> proxyObj = Class.forName(key);
                                _proxyClasses.add(proxyObj);

                               Log.i("MasterActivity", "found Activity proxy class: " + proxyObj);
                           }
                           catch(ClassNotFoundException e) {
                                Log.e("MasterActivity", "no proxy class found for " + key);
                           }

                        }
                    }
                }
                catch(Exception e) {
                    //entries that can't be read are skipped
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("MasterActivity", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e("MasterActivity", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        //if any proxies found, find the onCreate() and run it
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                // The two-argument form is tried first; if it throws inside, the cause is logged
                // and the one-argument form is not tried.
                Method m = proxyObj.getMethod("onCreate", Bundle.class, Activity.class);
                m.invoke(null, savedInstanceState, _context);
            }
            catch(InvocationTargetException e) {
                Log.e("MasterActivity", "onCreate failed for " + proxyObj.getName(), e.getCause());
            }
            catch(Exception e) {
                // Any other failure, such as the method not existing, falls back to
                // onCreate(Bundle); a proxy with neither is skipped.
                try {
                    Method m = proxyObj.getMethod("onCreate", Bundle.class);
                    m.invoke(null, savedInstanceState);
                }
                catch(Exception ex) {
                    //proxies without this callback are skipped
                }		
            }
		}
	}

	protected void onNewIntent(Intent intent)
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                // Exceptions thrown inside a proxy are swallowed as well, since invoke wraps them
                // in an exception caught here.
                Method m = proxyObj.getMethod("onNewIntent", Intent.class);
                m.invoke(null, intent);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onActivityResult", int.class, int.class, Intent.class);
                m.invoke(null, requestCode, resultCode, data);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	protected void onStart()
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onStart");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}
	
	protected void onStop()
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onStop");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}		
	}

	protected void onDestroy()
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onDestroy");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	protected void onRestart()
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onRestart");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	public void onPause()
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onPause");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	public void onResume()
	{
		for(Class<?> proxyObj: _proxyClasses)
            try {
                Method m = proxyObj.getMethod("onResume");
                m.invoke(null);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
	}
	
	public boolean onBackPressed()
	{
		boolean handled = false;
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onBackPressed");
                // Every proxy is called even after one has handled the press, and a null or
                // non-Boolean result counts as unhandled; e.g. results false then true give true.
                handled |= Boolean.TRUE.equals(m.invoke(null));
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
		return handled;
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                // The same bundle object goes to every proxy, so keys written by one are visible
                // to the next.
                Method m = proxyObj.getMethod("onSaveInstanceState", new Class[] { Bundle.class });
                m.invoke(null, savedInstanceState);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onRestoreInstanceState", new Class[] { Bundle.class });
                m.invoke(null, savedInstanceState);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}

	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		for(Class<?> proxyObj: _proxyClasses) {
            try {
                Method m = proxyObj.getMethod("onConfigurationChanged", new Class[] { Configuration.class });
                m.invoke(null, newConfig);
            }
            catch(Exception e) {
                //proxies without this callback are skipped
            }
		}
	}

}
