/*
 * Checks SecureStorage round trips, VFSTools disk figures and directories against Robolectric's
 * ShadowStatFs, and the query string DeviceInfo builds once the game's activity is up. Each test
 * builds its own activity.
 */
package com.dradavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dradavex.VFSTools.VFSTools;
import com.dradavex.deviceinfo.DeviceInfo;
import com.dradavex.unitygame.MasterPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Secure storage, disk figures and directories, and the device info query string. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndStorageTest {

	@Test
	public void secureStorageKeepsValuesUntilRemoved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An unset key reads as an empty string, and remove brings it back to that state.
		assertEquals("", SecureStorage.get(activity, "token"));
		SecureStorage.set(activity, "token", "abc");
		assertEquals("abc", SecureStorage.get(activity, "token"));
		SecureStorage.remove(activity, "token");
		assertEquals("", SecureStorage.get(activity, "token"));
	}

	@Test
	public void diskFiguresAndDirectories() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 512);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8192, 2048, 2048);
		// With the shadow's 4096-byte blocks, 4096 blocks make 16 MiB; free space follows the
		// available count, 512 blocks giving 2, not the 1024 free ones, which would give 4.
		assertEquals(16, VFSTools.totalDiskSpace(false));
		assertEquals(2, VFSTools.freeDiskSpace(false));
		// Passing true reads the external storage figures: 8192 blocks give 32 and 2048 available
		// give 8.
		assertEquals(32, VFSTools.totalDiskSpace(true));
		assertEquals(8, VFSTools.freeDiskSpace(true));
		assertEquals(activity.getFilesDir().toString(), VFSTools.getSaveDir(activity, false));
		assertTrue(VFSTools.getPublicDir().endsWith("/Documents"));
	}

	@Test
	public void deviceInfoDescribesTheRunningGame() {
		TestSupport.reset();
		// DeviceInfo reads from the running game activity, so statics are reset and the activity
		// launched before the query.
		Robolectric.buildActivity(MasterPlayerActivity.class).setup();
		String info = DeviceInfo.getAndroidDeviceInfo("android");
		assertTrue(info, info.startsWith("os_name=android&os_version=15&android_id="));
		// Only the stable parts of the string are checked; the device-dependent values between
		// them are not.
		assertTrue(info, info.contains("&gaid=00000000-0000-0000-0000-000000000000&package=com.dradavex.unitygame&version=1.0&device_model="));
		assertTrue(info, info.endsWith("&lang=en"));
	}
}
