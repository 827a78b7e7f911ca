/*
 * Sends metrics over HTTPS to a fixed endpoint. Callers build a URL with getURL from a game name
 * and an optional parameter string, then pass it to send. send attaches the WebView default user
 * agent when getUserAgent finds one, POSTs a JSON body if one is given, and reports success only
 * for HTTP 200. networkAvailable is a separate check, and no state is kept between calls.
 */
package com.dradavex.metrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class MetricsConnection
{
    private static final String APP_TAG = "BBBMetricsSend";

    private static final String METRICS_ENDPOINT = "metrics-api.example/production/artemis/";
    private static final String METRICS_PROTOCOL = "https://";

    protected static boolean networkAvailable(Context context)
    {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // With no active network the result is false instead of a null dereference.
        return (info == null) ? false : info.isConnected();
    }

    protected static URL getURL(String game, String paramsString)
    {
        URL url = null;

        try 
        {
            // The parts are joined with no separator, so paramsString must carry its own leading
            // "?" and encoding; for example, game "g1" with "?a=1" makes the path end in "g1?a=1".
            // A malformed result gives null.
            String urlStr = METRICS_PROTOCOL + METRICS_ENDPOINT + game;
            if(paramsString != null)
                urlStr += paramsString;
            url = new URL(urlStr);
        } 
        catch (MalformedURLException e) 
        {
            Log.e(MetricsConnection.APP_TAG, "Invalid URL", e);
        }

        return url;
    }
    
    protected static boolean send(Context context, URL url, String jsonBody)
    {
        HttpURLConnection conn = null;
        try 
        {
            // A null url makes openConnection throw, and the catch turns that into false.
            BBBMetrics.debugLog("Sent URL is: " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);

            String userAgent = MetricsConnection.getUserAgent(context);
            if(userAgent != null)
                conn.setRequestProperty("User-Agent", userAgent);

            // Without a body no method is set, so HttpURLConnection uses its default GET.
            if (jsonBody != null && jsonBody.isEmpty() == false) 
            {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Connection", "close");
                // No charset is given, so the body is encoded with the platform default.
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(jsonBody);
                osw.close();
            }

            // getResponseCode sends the request and waits for the reply. Any status other than
            // 200, including other 2xx codes, counts as failure.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
                return true;
            
            Log.e(APP_TAG, String.format("Invalid response for metrics send: %d", responseCode));
        }
        catch (Exception e) 
        {
            Log.e(APP_TAG, "Error during metrics send", e);
        }
        finally
        {
            // The disconnect runs on every path, including the early return on success.
            if (conn != null)
                conn.disconnect();
        }

        return false;
    }

    // WebSettings.getDefaultUserAgent is looked up by reflection; null when unavailable
    protected static String getUserAgent(Context context)
    {
        String userAgent = null;

        try
        {
            Class<?> settingsClass = Class.forName("android.webkit.WebSettings");
            Method getDefUserAgentMethod = settingsClass.getMethod("getDefaultUserAgent", Context.class);
            if(getDefUserAgentMethod == null)
                throw new Exception();
            userAgent = (String)getDefUserAgentMethod.invoke(settingsClass, context);
            if(userAgent == null)
                throw new Exception();
        }
        catch(Exception e)
        {
            userAgent = null;
        }

        return userAgent;
    }
}
