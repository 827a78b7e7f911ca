package com.dradavex.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporter to indicate successes and errors in the process of showing an ad
 */
public class BBBReporter {
    /**
     * Reporters are kept for the life of the process in a static list that onCreate clears;
     * getReporter is the only place that adds to it.
     */
    private static final String LOG_TAG = "BBBReporter";

    /** list of all created reporters */
    private static List<BBBReporter> reporters_ = new ArrayList<BBBReporter>();
    /** indicates this user is a tester and events from this user should be tagged as such */
    private static boolean isTestUser = false;

    /** name of the reporter */
    private String name;
    /** the type of report to be sent */
    private String type;
    /** the name of the section in the report */
    private String key;
    /** reports that have been started but not finalized yet */
    private List<JSONObject> openReports = null;
    /** complete reports that are ready to be sent */
    private List<JSONObject> finishedReports = null;

    /**
     * Create a reporter with the given name
     */
    public BBBReporter(String name) {
        // A reporter built directly with this constructor is not registered, so flushAllEvents
        // never reaches it; getReporter creates and registers one.
        BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "Create reporter: " + name);
        this.name = name;
        // These defaults are used by flushEventCache unless setType or setKey change them, and a
        // change applies to every report flushed afterwards.
        this.type = "ad_report";
        this.key = "ad_data";
        openReports = new ArrayList<JSONObject>();
        finishedReports = new ArrayList<JSONObject>();
    }

    /**
     * Retrieve the reporter with the given name. If it does not exist yet
     * create it.
     */
    public static BBBReporter getReporter(String name)
    {
        for (BBBReporter r : reporters_) {
            // Names match case-insensitively, so "Video" and "video" return the same reporter,
            // which keeps the name it was first created with.
            if (r.name.equalsIgnoreCase(name)) {
                BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Found reporter: " + name);
                return r;
            }
        }
        BBBReporter reporter = new BBBReporter(name);
        reporters_.add(reporter);
        return reporter;
    }

    /** flush all events from all instantiated reporters. Typically used in onStop()  */
    public static void flushAllEvents()
    {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Flushing all events");
        for (BBBReporter r : reporters_) {
            r.flushEventCache();
        }
    }

    /** set this user as a tester to flag the events as such. Only applies to events NOT delivered yet */
    public static void setIsTestUser(boolean isTestUser_) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Setting as test user: " + isTestUser_);
        isTestUser = isTestUser_;
    }

    public void setType(String type_) {
        type = type_;
    }

    public void setKey(String key_) {
        key = key_;
    }
    /** Create a report started with the incoming event. Begins the lifecycle of an ad report
     *
     * @param event - first event to report
     * @param placement - the name of the placement for this report
     */
    public void createReport(String event, String placement) {
        BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, name + ": createReport: " + event + " for placement: " + placement);

        //search through all open reports for the one with same placement
        JSONObject existingReport = findReportByPlacement(placement);
        // Only one open report is kept per placement. A second createReport for the same placement
        // is ignored, keeping the first event and its attempts.
        if(existingReport == null)
        {
            JSONObject report = new JSONObject();
            try {
                report.put("event", event);
                report.put("placement", placement);
                // The mediation id and tester flag are copied in when the report is created. Later
                // changes to BBBMediator.mediationID or setIsTestUser do not alter reports already
                // open.
                report.put("mediationid", BBBMediator.mediationID);
                report.put("attempted", new JSONArray());

                if (isTestUser)
                    report.put("tester", true);

                openReports.add(report);
                BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Report created with data: " + report.toString());
            }
            catch(JSONException e)
            {
                BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "something happened while trying to create a report: " + e.toString());
            }
        }
    }

    /** Add a network attempt to the open report for the given placement
     * @param placement the placement for the current report
     * @param networkString the networkString name for the current network
     * @param event an optional event that may occur on failing networks, null otherwise
     */
    public void addAttemptedNetwork(String placement, String networkString, BBBNetworkEvent event) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, name + ": addAttemptedNetwork: " + networkString + " for placement: " + placement);

        // O(n) sure, but n should always be small
        JSONObject currentReport = findReportByPlacement(placement);

        try {
            JSONObject obj = new JSONObject();
            obj.put("network", networkString);

            if(event != null)
            {
                obj.put("code", event.getCode());
                JSONObject data = event.getData();
                Iterator<String> keys = data.keys();

                // Event data is copied flat into the attempt entry after "network" and "code", so
                // a data key of the same name overwrites those fields.
                while(keys.hasNext())
                {
                    String key = keys.next();
                    String val = data.getString(key);
                    obj.put(key, val);
                }
            }

            currentReport.getJSONArray("attempted").put(obj);
            BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Attempted Network added with Data: " + obj.toString());
        }
        catch (Exception e)
        {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "failed to add a network to the list of attempts: " + e.toString());
        }
    }

    /** Returns true if the named placement has an open report.
     * @param placement string name of the placement
     */
    public boolean hasOpenReport(String placement)
    {
        boolean openReport = (findReportByPlacement(placement) != null);
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, name + " Has open report?: " + openReport);
        return openReport;
    }

    /** Finalize the report for the given placement, move it to the finished reports and flush them.
     * @param placement the placement for the current report
     * @param networkString the network to record; if null or empty no network is recorded
     * @param event an optional event to append to this report
     */
    public void finalizeReport(String placement, String networkString, BBBNetworkEvent event)
    {
        // A null network is treated as empty and is not written to the report.
        if(networkString == null)
            networkString = "";

        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, name + ": finalizeReport with placement: " + placement + " and network: " + networkString);
        JSONObject currentReport = findReportByPlacement(placement);

        try {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "size of open reports: " + openReports.size());
            // The report leaves the open list before its fields are written. If a later step
            // throws, the placement has no open report and nothing is queued.
            openReports.remove(currentReport);

            if (!networkString.isEmpty())
                currentReport.put("network", networkString);

            if(event != null)
            {
                currentReport.put("code", event.getCode());
                JSONObject data = event.getData();
                Iterator<String> keys = data.keys();

                // Event data keys are written last, so they overwrite "network", "code" or any
                // other field of the same name.
                while(keys.hasNext())
                {
                    String key = keys.next();
                    String val = data.getString(key);
                    currentReport.put(key,val);
                }
            }
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "size of open reports after finalize: " + openReports.size());

            // Null when no open report matched. Nothing is queued, but the flush below still sends
            // earlier finished reports.
            if (currentReport != null)
                finishedReports.add(currentReport);
            flushEventCache();
        }
        catch (Exception e)
        {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, "failed trying to finalize a report: " + e.toString());
        }
    }

    /** Send the accumulated finished reports and clear the list */
    public void flushEventCache() {
        // Without consent, finished reports are discarded rather than kept for later. Open reports
        // are left untouched.
        if (!BBBMediator.hasDataConsent) {
            BBBLogger.log(BBBLogger.INFO_LEV, LOG_TAG, name + "Mediatior does not have data consent, reports cannot be sent. Flushing all Reporter data.");
            finishedReports.clear();
            return;
        }

        if (finishedReports != null && finishedReports.size() == 0) {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "not flushing " + name + " because it contains no reports");
            return;
        }

        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, name + ": flushing event cache, size: " + finishedReports.size());
        // Each report is sent on its own as a JSON string with this reporter's current type and
        // key. The list is cleared only after all have been passed on.
        for (JSONObject obj : finishedReports) {
            String toSend = obj.toString();
            BBBAds.sendReport(type, key, toSend);
        }
        finishedReports.clear();
    }

    private JSONObject findReportByPlacement(String placement)
    {
        try {
            for (JSONObject r : openReports) {
                // Placements match exactly and case-sensitively, unlike reporter names. A report
                // without a string placement ends the search in the catch, so null is returned
                // even if a later report would match.
                if (r.getString("placement").equals(placement)) {
                    BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Report Found with placement: " + placement);
                    return r;
                }
            }
        }
        catch (JSONException e)
        {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "these are not the reports you are looking for: " + e.toString());
        }
        return null;
    }

    public static void onCreate() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onCreate");
        // Dropping the reporters also drops any finished reports that were never flushed. Later
        // getReporter calls create fresh reporters.
        reporters_.clear();
    }

    public static void onStop() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "onStop");
        // Only finished reports are sent. Open reports stay open.
        flushAllEvents();
    }
}
