/*
 * Base class for ad network adapters that the mediator configures and drives. init stores the
 * configuration, resolves the load timeout and then calls initReal, which subclasses override
 * along with load, show and the native ad and lifecycle hooks. Networks sort by rank, highest
 * first. A per-network daemon timer, started on the UI thread, calls onNetworkTimerExpired unless
 * it is cancelled first.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class representing an Ad Network
 */
public class BBBNetwork implements Comparable<BBBNetwork> {
    private static final String LOG_TAG = "BBBNetwork";

    public static boolean enableOnFirstInstall = false;
    /**
     * Milliseconds; used when no other timeout source gives a value.
     */
    public static long defaultTimeoutValue     = 5000;
    public boolean loadAttempted;
    public String placement;
    public String name;
    public AdType type;
    public HashMap<String, String> params;
    public int rank;
    public long timeCreated;
    private Timer rewardTimer;
    public long latencyTime;
    /**
     * -1 means not yet resolved; updateTimeoutValue ends with defaultTimeoutValue when nothing
     * else applies.
     */
    public long loadTimeoutValue  		  = -1;

    public enum AdType{ INTERSTITIAL, VIDEO, LIST, TRACKER, REWARD, NATIVE }


    public final void init(String name, String placement, long placementTimeout, long timeCreated,
                           int rank, String userId, String type,
                           HashMap<String, String> params) {
        this.name = name;
        this.placement = placement;

        this.timeCreated = timeCreated;
        this.rank = rank;
        this.loadAttempted = false;
        this.params = params;
        // An empty type falls back to INTERSTITIAL; any other string must match an AdType name
        // exactly, or Enum.valueOf throws IllegalArgumentException.
        if (type.isEmpty()) type = "INTERSTITIAL";
        this.type = Enum.valueOf(AdType.class, type);

        // Runs after name, placement and params are set because it reads all three.
        updateTimeoutValue(placementTimeout);

        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Created BBBNetwork with name: " +  name + ", placement: "+this.placement + ", rank: " +
                rank + ", type: "+type + ", and params: " + params);

        // Called last so the subclass sees every field already set.
        initReal(userId);
    }


    /**
     * Takes the first usable timeout in this order: the network's timeout parameter, the placement
     * timeout unless it is -1 or 0, the timeout of the matching entry in the mediator's networks
     * array, then defaultTimeoutValue.
     */
    private void updateTimeoutValue(long timeoutInMs){
        // check if a timeout override for network & placement is defined
        // the first function being the most prefered and the last one being less

        try {
            if (params.containsKey("timeout")) {
                // A non-numeric value, or a null params map, is caught and reset to -1 so later
                // sources are tried.
                loadTimeoutValue = Long.valueOf(params.get("timeout"));
            }
        }
        catch( Exception e)
        {
            BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Could not find an override timeout for placement: " + placement + " and network: " + name);
            loadTimeoutValue = -1;
        }


        if(loadTimeoutValue == -1 && timeoutInMs != -1 && timeoutInMs != 0)
        {
            try
            {
                loadTimeoutValue = timeoutInMs;
            }
            catch( Exception e)
            {
                BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Could not find a placement timeout for placement: " + placement + " and network: " + name);
                loadTimeoutValue = -1;
            }
        }

        // Example: no timeout parameter, a placement timeout of 0 and no timeout field in the
        // network entry (getString throws, so the catch sets -1) end at 5000.
        if (loadTimeoutValue == -1) // check if there is an overall timeout defined for all placement for the network
        {
            try {
                JSONArray networkArr = BBBMediator.getNetworksArray();

                // There is no break, so if several entries share the name, the last one with a
                // timeout wins.
                for (int x = 0; x < networkArr.length(); x++)
                    if (networkArr.getJSONObject(x).getString("name").equals(name)) {
                        JSONObject ntw = networkArr.getJSONObject(x);
                        if (ntw.getString("timeout") != null) loadTimeoutValue = Long.valueOf(ntw.getString("timeout"));
                    }
            } catch (Exception e)
            {
                BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Could not find an overall timeout for network: " + name);
                loadTimeoutValue = -1;
            }
        }

        if( loadTimeoutValue == -1 )
        {
            BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Using default timeout value for placement: " + placement + " and network: " + name);
            loadTimeoutValue = defaultTimeoutValue;
        }
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Using timeout value: " + loadTimeoutValue + " for placement: " + placement + " and network: " + name);
    }

    public void startNetworkTimer(final long timeInMs)
    {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Attempting to start network lock for network: " + name + ", with placement: "+this.placement);
        // Timer creation is posted to the UI thread, while the timer itself fires on its own
        // daemon thread.
        BBBAds.getActivity().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {startTimer( timeInMs );}});
    }

    public boolean cancelNetworkTimer() {
        boolean cancel = this.cancelTimer();
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Attempted to cancel network lock for network: " + name + ", with placement: " + this.placement + ". Was the network lock successfully canceled?: " + cancel);
        return cancel;
    }

    public static JSONObject getJSONNetwork(String networkName, String jsonString) {
        try {

            //Build JSONArray
            JSONArray networkArr = BBBMediator.getNetworksArray();

            //Find in JSONArray
            for (int x = 0; x < networkArr.length(); x++) {
                // Returns the first entry whose name matches, or null when none matches or parsing
                // fails.
                if (networkArr.getJSONObject(x).getString("name").equals(networkName)) {
                    return networkArr.getJSONObject(x);
                }
            }
        } catch (Exception e) {
            BBBLogger.log(BBBLogger.ERROR_LEV, LOG_TAG, "Problem parsing JSON for reason:" + e.toString());
        }
        return null;
    }

    //Override to init with AD Network SDKs
    public void initReal(String userId) {}


    //Override to support loads and shows
    public void load(String placement) {}
    public void show(String placement) {}

    // used only by Native Ad Networks
    public void onNativeAdImpression(BBBNativeAd nativeAd){}
    public void onNativeAdClick(BBBNativeAd nativeAd){}

    //override to support ad network lifecycle
    public static void onCreate() {}
    public static void onStart() {}
    public static void onResume() {}
    public static void onPause() {}
    public static void onStop() {}
    public static void onDestroy() {}
    public static boolean onBackPressed() {return false;}
    public static void onReceive(Context context, Intent intent){}
    public static void revokeDataConsent(){}
    public static void grantDataConsent(){}

    //Override to support priority sorting
    public int compareTo(BBBNetwork other) {
        // Higher rank sorts first: ranks 3 and 1 give 1 - 3 = -2, which puts the rank-3 network
        // ahead.
        return other.rank - this.rank;
    }

    protected String getNetworkParameter(String param) {
        String output = "";
        // A missing key gives an empty string, not null.
        if (params.containsKey(param))
            output = params.get(param);
        return output;
    }


    //Support Network Timers (prevents network freeze lock up)
    private void startTimer(long timeInMs) {
        // Integer division in the log, so 1500 ms shows as 1 second.
        BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Scheduling network timer, expires in " + timeInMs / 1000 + " seconds");
        // Daemon timer, so a pending one does not keep the JVM alive.
        rewardTimer = new Timer("network_timer", true);
        rewardTimer.schedule(new NetworkTimer(this), timeInMs);
    }

    private boolean cancelTimer() {
        // Clearing the field makes a second call return false; a timer that has already fired
        // still counts, since firing does not clear it.
        if (rewardTimer != null) {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "network lock (" + this.name + ") cancelled");
            rewardTimer.cancel();
            rewardTimer = null;
            return true;
        }
        return false;
    }

    private static class NetworkTimer extends TimerTask {
        private BBBNetwork network;

        public NetworkTimer(BBBNetwork n) {
            network = n;
        }

        @Override
        public void run() {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "ad network (" + network.name + ") lock timed out, releasing lock");
            // Runs on the timer's thread, not the UI thread.
            network.onNetworkTimerExpired();
        }
    }


    /**
     * Does nothing by default; subclasses override it to react when the timer expires.
     */
    public void onNetworkTimerExpired() {}
}
