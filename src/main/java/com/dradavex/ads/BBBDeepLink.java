/*
 * Buffers incoming deep-link URIs whose scheme starts with "bbb" and later hands them to the game.
 * saveDeepLink pushes each URI onto a deque; handleDeepLink pops the newest one, and processUri
 * turns its last path segment into an action and its query parameters into a JSON object string
 * sent with BBBAds.sendDeepLinkMsg. Both public calls only log an error until onCreate has set
 * init, and onDestroy clears the queue.
 */
package com.dradavex.ads;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Set;

public class BBBDeepLink
{
	private static final String LOG_TAG = "BBBDeepLink";

	// deeplink queue
	private static ArrayDeque<Uri> uriQueue = null;
	/**
	 * Guards saveDeepLink and handleDeepLink; true only between onCreate and onDestroy.
	 */
	private static boolean init = false;

	//--------------------------------------------------
    public static void onCreate()
    {
        init = true;
        uriQueue = new ArrayDeque<>();
	}

	//--------------------------------------------------
	public static void onDestroy()
	{
		init = false;
		if(uriQueue!= null)
		{
			uriQueue.clear();
		}
	}

	//--------------------------------------------------
	public static void saveDeepLink(Uri deeplink)
	{
		//-- check
        if(!init)
        {
            Log.e(LOG_TAG, "Error: Need to call BBBDeepLink.onCreate() and BBBDeepLink.onDestroy()");
        }
        else
        {
			BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "storeDeepLink");

			// URIs with any other scheme are dropped without a log entry.
			if (deeplink != null && deeplink.getScheme().startsWith("bbb"))
			{
				String url = deeplink.toString();
				BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "url: " + url);

				try
				{
					// queue the uri until it is handled
					uriQueue.push(deeplink);
				}
				catch (Exception ex)
				{
					Log.e(LOG_TAG, ex.toString());
				}
			}
		}
	}

 	//--------------------------------------------------
	public static void handleDeepLink()
    {
        //-- check
        if(!init)
        {
            Log.e(LOG_TAG, "Error: Need to call BBBDeepLink.onCreate() and BBBDeepLink.onDestroy()");
        }
        else
        {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "handleDeepLink");

            // check our deeplink queue
            if (uriQueue.size() > 0)
            {
                // pop takes from the same end push adds to, so the newest link is handled first
                // and older ones wait for later calls; one link is handled per call.
                try
                {
                    // take the most recent uri
                    Uri deeplink = uriQueue.pop();
                    if (deeplink != null)
                    {
                        processUri(deeplink);
                    }
                }
                catch (Exception ex)
                {
                    Log.e(LOG_TAG, ex.toString());
                }
            }
        }
	}

	//--------------------------------------------------
    private static void processUri(Uri deeplink)
	{
		BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "processUri");

		if (deeplink != null)
		{
			String url = deeplink.toString();
			BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "url: " + url);

			String action = deeplink.getLastPathSegment();
			if (action != null)
			{
				BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "action: " + action);

				String jsonParams = "";
				try
				{
					//
					// bbb://placement/action?param1=value&param2=value...
					//

					//-- pull params
					Set<String> keys = deeplink.getQueryParameterNames();
					String[] keyArray = keys.toArray(new String[keys.size()]);
					String[] valueArray = new String[keys.size()];

					StringBuilder jsonParamsBuilder = new StringBuilder("{");
					// JSONObject.quote escapes each key and value; a=1&b=2 becomes
					// {"a":"1","b":"2"}, and a missing value becomes "".
					for (int i = 0; i < keys.size(); ++i)
					{
						String value = deeplink.getQueryParameter(keyArray[i]);
						valueArray[i] = (value != null) ? value : "";

						jsonParamsBuilder.append(JSONObject.quote(keyArray[i]) + ":" + JSONObject.quote(valueArray[i]) + ",");
						BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Create Placement Inspect GUI");
					}
					// drop the trailing comma, if any
					if (jsonParamsBuilder.length() > 1)
					{
						// With no parameters the builder holds only "{", so nothing is removed and
						// the result is "{}".
						jsonParamsBuilder.deleteCharAt(jsonParamsBuilder.length() - 1);
					}
					jsonParamsBuilder.append("}");
					jsonParams = jsonParamsBuilder.toString();
				}
				catch (UnsupportedOperationException ex)
				{
					// getQueryParameterNames throws this for a non-hierarchical URI; jsonParams
					// then stays empty and the action is still forwarded.
					Log.e(LOG_TAG, ex.toString());
				}

				// forward the deeplink to the game
				BBBAds.sendDeepLinkMsg(action, jsonParams);
			}
		}
	}
}
