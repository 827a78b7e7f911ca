/*
 * Builds an on-screen test overlay over the activity's root view, for loading and showing ad
 * placements by hand and watching the responses. The overlay is one view at a time, held in the
 * shared grid field. Each screen method detaches the current grid, inflates its own layout by
 * resource name on the UI thread, wires its buttons and attaches it. The screens are main,
 * log-level select, placement select and placement inspect, and the buttons move between them.
 * Response callbacks write into textLog, which is bound only while the inspect screen is shown.
 * BBBAds.init must have run first, because every screen method reaches the activity through
 * BBBAds.getActivity.
 */
package com.dradavex.ads;

import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BBBAdTest {

    private static final String LOG_TAG = "BBBAdTest";
    /**
     * Buttons per row in the generated grids. At 1, i % gridWidth is always 0, so every button
     * gets its own row.
     */
    private static final int gridWidth = 1;
    private static final int uncensoredKeyDigits = 4;
    /**
     * The single overlay view currently attached to parentView, or null when no overlay exists.
     */
    private static LinearLayout grid = null;
    /**
     * Non-null only while the inspect screen is shown, so appended log lines are dropped on every
     * other screen.
     */
    private static TextView textLog = null;
    private static List<PlacementButton> placementButtons = new ArrayList<PlacementButton>();
    private static List<TestPlacementInfo> testPlacements = new ArrayList<TestPlacementInfo>();
    private static List<LogButton> logButtons = new ArrayList<LogButton>();
    /**
     * The placement the load and show buttons act on. Screens other than inspect reset it to null.
     */
    private static TestPlacementInfo currentPlacement = null;
    /**
     * Cached root view that hosts the overlay. DestroyUI clears it, so the next build looks it up
     * again.
     */
    private static ViewGroup parentView = null;
    private static boolean testModeActive = false;


    /**
     * A null list is replaced by an empty one, so the select screen shows no buttons rather than
     * failing. The list is stored even on a repeat call, so a second call while the UI exists
     * still swaps the placements used next time the select screen opens.
     */
    public static void createUIOverlay(List<TestPlacementInfo> placements) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Create UI Overlay");
        testPlacements = placements;
        if (testPlacements == null)
            testPlacements = new ArrayList<TestPlacementInfo>();

        if (grid != null) {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "the ui was already made and was not destroyed");
        } else {
            createMainGUI();
            testModeActive = true;
        }

    }

    public static boolean isActive() {
        return testModeActive;
    }

    /**
     * Entry screen with three buttons: open placement select, open log-level select, and tear the
     * overlay down.
     */
    private static void createMainGUI() {
        BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Creating Main GUI");

        if (grid != null)
            parentView.removeView(grid);

        // Only the first build, or the first after DestroyUI, resolves the decor view's root.
        // Later screens reuse the cached parent.
        if (parentView == null)
            parentView = (ViewGroup) BBBAds.getActivity().getWindow().getDecorView().getRootView();

        currentPlacement = null;

        textLog = null;
        // View inflation and addView must run on the UI thread. The layout is inflated with
        // attachToRoot false and then added explicitly, so grid holds the inflated root itself.
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                grid = (LinearLayout) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestmain", "layout"), parentView, false);

                Button showButton = (Button) grid.findViewById(getResId("ad_test_show", "id"));
                showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createPlacementSelectGUI();
                    }
                });

                Button logButton = (Button) grid.findViewById(getResId("ad_test_logs", "id"));
                logButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createLogSelectGUI();
                    }
                });

                Button deleteButton = (Button) grid.findViewById(getResId("ad_test_delete", "id"));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DestroyUI();
                    }
                });

                parentView.addView(grid);
            }
        });
    }

    /**
     * Screen with one button per logger level from 1 to 5. Choosing a level applies it and returns
     * to the main screen.
     */
    private static void createLogSelectGUI() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "create Log select GUI");

        if (grid != null)
            parentView.removeView(grid);

        currentPlacement = null;

        textLog = null;
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                grid = (LinearLayout) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestlogselect", "layout"), parentView, false);

                Button hideButton = (Button) grid.findViewById(getResId("ad_test_hide", "id"));
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createMainGUI();
                    }
                });

                Button deleteButton = (Button) grid.findViewById(getResId("ad_test_delete", "id"));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DestroyUI();
                    }
                });

                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                LinearLayout logLevelGrid = (LinearLayout) grid.findViewById(getResId("ad_test_log_level_grid", "id"));
                LinearLayout tr = new LinearLayout(BBBAds.getContext());
                tr.setGravity(Gravity.CENTER);
                // Cleared so the list holds only the buttons of the screen now being built.
                logButtons.clear();
                // One button per log level, 1 through 5
                for (int i = 1; i <= 5; i++) {
                    // A new row starts whenever the index is a multiple of gridWidth. With
                    // gridWidth 1, each of the five iterations creates a fresh row.
                    if (i % gridWidth == 0) {
                        tr = new LinearLayout(BBBAds.getContext());
                        tr.setOrientation(LinearLayout.HORIZONTAL);
                        tr.setLayoutParams(rowParams);
                        tr.setGravity(Gravity.CENTER);
                    }

                    Button b = (Button) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementbutton", "layout"), parentView, false);
                    logButtons.add(new LogButton(b, i));

                    tr.addView(b);
                    // A row is attached when it starts, or at i == 5, so that a final partial row
                    // is still attached when gridWidth does not divide 5.
                    if ((i % gridWidth == 0) || (i == 5)) {
                        logLevelGrid.addView(tr);
                    }
                }
                parentView.addView(grid);
            }
        });
    }

    /**
     * Lists one button per test placement, plus a data-consent toggle and a delete button.
     */
    private static void createPlacementSelectGUI() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Creat Placement Select GUI");

        if (grid != null)
            parentView.removeView(grid);

        currentPlacement = null;

        textLog = null;
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                grid = (LinearLayout) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacements", "layout"), parentView, false);

                Button hideButton = (Button) grid.findViewById(getResId("ad_test_hide", "id"));
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createMainGUI();
                    }
                });

                Button dataButton = (Button) grid.findViewById(getResId("ad_test_toggle_data_consent", "id"));
                // The label shows the action that a press will take, based on the current consent
                // flag.
                if (BBBMediator.hasDataConsent)
                    dataButton.setText("Revoke Consent");
                else
                    dataButton.setText("Grant Consent");

                dataButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is toggled and then read again, so the label follows whatever
                        // state the mediator ends up in.
                        toggleDataConsent();
                        if (BBBMediator.hasDataConsent)
                            dataButton.setText("Revoke Consent");
                        else
                            dataButton.setText("Grant Consent");

                    }
                });

                Button deleteButton = (Button) grid.findViewById(getResId("ad_test_delete", "id"));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DestroyUI();
                    }
                });

                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                LinearLayout placementGrid = (LinearLayout) grid.findViewById(getResId("ad_test_placement_grid", "id"));
                LinearLayout tr = new LinearLayout(BBBAds.getContext());
                tr.setGravity(Gravity.CENTER);
                placementButtons.clear();
                // An empty placement list runs no iterations, so the screen shows only its fixed
                // buttons.
                for (int i = 0; i < testPlacements.size(); i++) {
                    if (i % gridWidth == 0) {
                        tr = new LinearLayout(BBBAds.getContext());
                        tr.setOrientation(LinearLayout.HORIZONTAL);
                        tr.setLayoutParams(rowParams);
                        tr.setGravity(Gravity.CENTER);
                    }

                    Button b = (Button) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementbutton", "layout"), parentView, false);
                    placementButtons.add(new PlacementButton(b, testPlacements.get(i)));

                    tr.addView(b);
                    // Same row rule as the log screen, except that the last index closes the final
                    // row. With three placements and gridWidth 1, three rows are attached.
                    if (((i % gridWidth) == 0) || (i == (testPlacements.size() - 1))) {
                        placementGrid.addView(tr);
                    }
                }
                parentView.addView(grid);
            }
        });

    }

    /**
     * currentPlacement is set before the UI work is posted, so the load and show listeners read
     * the placement chosen here. Unlike the other screens, this one removes the old grid inside
     * the UI runnable.
     */
    private static void createPlacementInspectGUI(final TestPlacementInfo placement) {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Create Placement Inspect GUI");

        currentPlacement = placement;
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (grid != null)
                    parentView.removeView(grid);

                grid = (LinearLayout) LayoutInflater.from(BBBAds.getActivity()).inflate(getResId("adtestplacementinspect", "layout"), parentView, false);

                Button backButton = (Button) grid.findViewById(getResId("ad_test_back", "id"));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createPlacementSelectGUI();
                    }
                });

                Button loadButton = (Button) grid.findViewById(getResId("ad_test_load", "id"));
                loadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appendToLog("Requested: Load placement");
                        // Requests a load for the placement's name, with an empty string as the
                        // second argument. Results arrive later through the callbacks below.
                        BBBMediator.loadPlacement(currentPlacement.name, "");
                    }
                });

                Button showButton = (Button) grid.findViewById(getResId("ad_test_show", "id"));
                showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appendToLog("Requested: Show placement");
                        BBBMediator.showPlacement(currentPlacement.name, "", true, false);
                    }
                });

                Button showNoPreloadButton = (Button) grid.findViewById(getResId("ad_test_show_nopreload", "id"));
                showNoPreloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appendToLog("Requested: Show placement w/o preload ");
                        // The two show buttons differ only in the third argument: true for the
                        // plain show button and false for the no-preload button.
                        BBBMediator.showPlacement(currentPlacement.name, "", false, false);
                    }
                });

                TextView title = (TextView) grid.findViewById(getResId("ad_placement_title", "id"));
                title.setText(currentPlacement.name);

                // Binding textLog here is what lets appendToLog output appear. The text view
                // starts from the layout's content.
                textLog = (TextView) grid.findViewById(getResId("ad_text_log", "id"));


                parentView.addView(grid);
            }
        });
        // appendToLog also goes through runOnUiThread, so this line is applied after the layout
        // runnable above. On the UI thread both run at once, in order, and from another thread
        // they are queued in order. The network line therefore lands in the newly bound textLog.
        if (currentPlacement != null)
            appendToLog("Networks = " + getNetworkListString(currentPlacement));
    }

    /**
     * Resets every piece of shared overlay state on the UI thread. After it runs, isActive is
     * false and createUIOverlay will build a fresh main screen.
     */
    public static void DestroyUI() {
        BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Destroy UI");

        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (grid != null)
                    parentView.removeView(grid);

                textLog = null;
                grid = null;
                testModeActive = false;
                parentView = null;
            }
        });

    }

    /**
     * Each message is added as a new line to the existing text. A null message is shown as a
     * placeholder string, and nothing is written when no inspect screen is bound.
     */
    private static void appendToLog(final String s) {
        BBBAds.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = (s == null) ? "null message" : s;
                if (textLog != null)
                    textLog.setText(textLog.getText() + message + "\n");
            }
        });
    }

    /**
     * Passes the opposite of the current consent flag to the mediator.
     */
    private static void toggleDataConsent() {
        if (BBBMediator.hasDataConsent) {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Revoking Data Consent");
            BBBMediator.giveDataTrackingConsent(false);
        } else {
            BBBLogger.log(BBBLogger.DEBUG_LEV, LOG_TAG, "Granting Data Consent");
            BBBMediator.giveDataTrackingConsent(true);
        }

    }

    private static void printDisplayLogToDebug() {
        if (textLog != null && currentPlacement != null && Looper.myLooper() == Looper.getMainLooper()) {
            Log.d(LOG_TAG, "------------------------------------------ Start of log for Placement : " + currentPlacement.name + " ----------------------------------------");
            Log.d(LOG_TAG, "Networks = " + getNetworkListString(currentPlacement));
            Log.d(LOG_TAG, "" + textLog.getText());
            Log.d(LOG_TAG, "------------------------------------------ End of log for Placement : " + currentPlacement.name + " ----------------------------------------");
        }
    }

    private static String getCensoredKey(String key) {
        if (key == null)
            return "null";

        for (int t = uncensoredKeyDigits; t >= 1; t--) {
            String returnValue = "";
            if (key.length() > (2 * t)) {
                for (int i = 0; i < (key.length() - (2 * t)); i++) {
                    returnValue = returnValue + "-";
                }
                if (key.length() > (2 * t)) {
                    return key.substring(0, t) + returnValue + key.substring(key.length() - t, key.length());
                }
            }
        }
        return key;
    }

    /**
     * Joins the network names with ", ". For example, [a, b, c] gives "a, b, c", and an empty list
     * gives "". A null networks list throws at size().
     */
    private static String getNetworkListString(TestPlacementInfo p) {
        String s = "";
        for (int i = 0; i < p.networks.size(); i++) {
            s = s + p.networks.get(i);
            if (i != p.networks.size() - 1)
                s = s + ", ";
        }

        BBBLogger.log(BBBLogger.VERBOSE_LEV, LOG_TAG, "Network List String: " + s);
        return s;
    }

    /**
     * Looks a resource up by name and type in the activity's own package. getIdentifier returns 0
     * when no such resource exists.
     */
    private static int getResId(String resName, String resType) {
        return BBBAds.getActivity().getResources().getIdentifier(resName, resType, BBBAds.getActivity().getPackageName());
    }

    /**
     * Response hooks for the test UI. Each one only adds a line to the inspect screen's log, so
     * they have no visible effect on other screens.
     */
    public static void loadSucceeded(String network, String placementName) {
        appendToLog("Response : Load succeeded on network = " + network);
    }

    public static void loadFailed(String network) {
        appendToLog("Response : Load failed on network = " + network);
    }

    public static void showSucceeded(String network) {
        appendToLog("Response : Show succeed on network = " + network);
    }

    public static void showFailed(String network) {
        appendToLog("Response : Show failed on network = " + network);
    }

    public static void adWasClicked(String network) {
        appendToLog("Response : Ad clicked on network = " + network);
    }

    public static void adDismissed(String network) {
        appendToLog("Response : Ad dismissed = " + network);
    }

    public static void allNetworksFailed(String placementName) {
        appendToLog("Response : All networks failed " + placementName);
    }

    public static void logLevelChange(String newLevel) {
        appendToLog("Logger : Log Level Changed to: " + newLevel);
    }

    /**
     * Plain holder pairing a placement name with its network names. It keeps the given list object
     * itself, so later changes to that list show up in the network string.
     */
    public static class TestPlacementInfo {
        public TestPlacementInfo(String name_, ArrayList<String> networks_) {
            name = name_;
            networks = networks_;
        }

        public String name;
        public ArrayList<String> networks;
    }

    /**
     * Labels a button with its placement's name and opens the inspect screen for that placement
     * when pressed.
     */
    private static class PlacementButton {

        private TestPlacementInfo placement;

        public PlacementButton(Button b, TestPlacementInfo p) {
            placement = p;
            b.setText(placement.name);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlacementInspectGUI(placement);
                }
            });
        }
    }

    /**
     * Labels a button "Level n" and, when pressed, sets the logger to that number before returning
     * to the main screen.
     */
    private static class LogButton {

        private int logLevel;

        public LogButton(Button b, int level) {
            logLevel = level;
            b.setText("Level " + logLevel);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BBBLogger.setLevel(logLevel);
                    createMainGUI();
                }
            });
        }
    }
}
