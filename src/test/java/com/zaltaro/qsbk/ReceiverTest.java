/*
 * Checks how QSBLMR's onReceive handles package-added and connectivity broadcasts. When a
 * downloaded ad is installed, the install is recorded, reported once to /install.php and its apk
 * deleted. When the network comes back, a waiting download is retried and an alarm is set. With no
 * active network, neither broadcast has any effect. Each test calls the receiver directly through
 * receive instead of sending a system broadcast.
 */
package com.zaltaro.qsbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import adserver.AdServer;

import com.qsblm.QSBLMR;
import com.qsblm.QSBLMS;
import com.zaltaro.qsbk.util.InstallDatabase;
import com.zaltaro.qsbk.util.PrefsUtil;

import org.junit.Test;

public class ReceiverTest extends KitCase {
	/**
	 * The data becomes a "package:" URI, the form package broadcasts carry. A null name leaves the
	 * intent without data, as connectivity broadcasts are sent.
	 */
	private void receive(String action, String packageName) {
		new QSBLMR().onReceive(app, new Intent(action, packageName == null ? null : Uri.parse("package:" + packageName)));
	}

	/**
	 * Looks up ad 1's package, com.example.weather, in the install database file "tdt_install.db".
	 */
	private boolean installed() {
		return InstallDatabase.getInstance(app, "tdt_install.db").isInstalled(AdServer.packageOf(1));
	}

	@Test
	public void installOfADownloadedAdIsReportedOnce() throws Exception {
		// The 5 given here must come back as tuitype=5 in the install report checked below.
		download(5, ad(1));
		receive(Intent.ACTION_PACKAGE_ADDED, AdServer.packageOf(1));
		assertTrue(installed());
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
		assertTrue(PrefsUtil.getDefault(app).getBoolean("change", false));
		assertFalse(apk(1).exists());
		// The report goes out in the background, so the test waits until the "install_type" prefs
		// are emptied before reading what the server received.
		waitFor(() -> PrefsUtil.get(app, "install_type").getAll().isEmpty());
		String report = received("/install.php").get(0);
		assertTrue(report, report.contains("adkey=1") && report.contains("tuitype=5"));

		// A repeated install of the same package and an unrelated package must both add nothing.
		// The sleep gives any stray report time to reach the server before counting.
		receive(Intent.ACTION_PACKAGE_ADDED, AdServer.packageOf(1));
		receive(Intent.ACTION_PACKAGE_ADDED, "com.other");
		Thread.sleep(500);
		assertEquals(1, received("/install.php").size());
	}

	@Test
	public void networkBackRetriesTheWaitingAdAndSetsTheAlarm() throws Exception {
		new BaseActivity(app).startDownload(ad(1), 1);
		// Clears services started by startDownload so that only the one the receiver starts is
		// seen.
		shadowOf(app).clearStartedServices();
		PrefsUtil.get(app, "ad_retry1").edit().putInt("retry", 3).commit();
		receive(ConnectivityManager.CONNECTIVITY_ACTION, null);
		// The default of 3 in getInt means a missing key fails this check, so the counter must
		// really be reset to 0.
		assertEquals(0, PrefsUtil.get(app, "ad_retry1").getInt("retry", 3));
		assertEquals(QSBLMS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("down", PrefsUtil.getDefault(app).getString("service_run_type", ""));
		// The alarm carries action com.qs.action.b with type 2 aimed at QSBLMR, the same intent
		// UsageReportTest sends to trigger a usage report.
		Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("com.qs.action.b", alarm.getAction());
		assertEquals(2, alarm.getIntExtra("type", 0));
		assertEquals(QSBLMR.class.getName(), alarm.getComponent().getClassName());
	}

	@Test
	public void withoutNetworkNothingHappens() throws Exception {
		new BaseActivity(app).startDownload(ad(1), 1);
		shadowOf(app).clearStartedServices();
		// A null active network makes both broadcasts below act as if offline, so the install
		// database, started services and alarms must stay untouched.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		receive(Intent.ACTION_PACKAGE_ADDED, AdServer.packageOf(1));
		receive(ConnectivityManager.CONNECTIVITY_ACTION, null);
		assertFalse(installed());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}
}
