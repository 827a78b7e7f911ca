/*
 * Follows the app's start: the manifest's launcher intent resolves to MasterPlayerActivity.
 * Building that activity makes it UnityPlayer.currentActivity and BBBAds' activity, gives
 * BBBTenjin a context, and records a game_launch metric. The test then follows the activity
 * through a rotation, a pause and resume, and destruction, checking the metric each step records.
 */
package com.dradavex.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dradavex.TestSupport;
import com.dradavex.ads.BBBAds;
import com.dradavex.tenjin.analytics.BBBTenjin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: Android launches the manifest's launcher activity, which hands its lifecycle to the proxies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		// Sends Robolectric's captured log lines to standard output so they show up in the test
		// run.
		ShadowLog.stream = System.out;
	}

	@Test
	public void launchReachesEveryProxy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the package manager, so the test follows the manifest instead of
		// naming the activity itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MasterPlayerActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start and resume.
		ActivityController<MasterPlayerActivity> controller = Robolectric.buildActivity(MasterPlayerActivity.class, launch).setup();
		MasterPlayerActivity activity = controller.get();

		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, BBBAds.getActivity());
		assertTrue(TestSupport.waitForMetricsEvent("game_launch"));

		// BBBTenjin has its context: consent is stored and the SDK connects
		BBBTenjin.giveDataTrackingConsent(true);
		// An immediate connect shows BBBTenjin received its context from the activity.
		assertTrue(TestSupport.logged("TenjinSDK", "connect dradavex_tenjin_key"));

		// a rotation is handled by the running activity, which hands it to the proxies
		android.content.res.Configuration landscape = new android.content.res.Configuration(activity.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertFalse(activity.isDestroyed());
		// The same instance, not destroyed, and a single game_launch show that the rotation did
		// not recreate the activity.
		assertEquals(1, TestSupport.countMetricsEvents("game_launch"));

		controller.pause();
		assertTrue(TestSupport.waitForMetricsEvent("game_pause"));
		controller.resume();
		assertTrue(TestSupport.waitForMetricsEvent("game_resume"));
		controller.pause().stop().destroy();
		BBBTenjin.sendEvent("after_destroy");
		// After destroy, BBBTenjin's context is gone, so events are refused.
		assertTrue(TestSupport.logged("BBBTenjin", "Cannot send event, context is null."));
	}
}
