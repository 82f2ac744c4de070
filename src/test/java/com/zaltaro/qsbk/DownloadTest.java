/*
 * Runs the download service against the local ad server. A clicked ad and a queued ad are both
 * fetched, notified and handed to the installer. A failing APK is retried three times and then
 * abandoned while the queue continues. An ad already marked installed starts no service at all.
 */
package com.zaltaro.qsbk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.net.Uri;

import adserver.AdServer;

import com.zaltaro.qsbk.util.InstallDatabase;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class DownloadTest extends KitCase {
	@Test
	public void serviceDownloadsTheClickedAndTheQueuedAdAndOpensTheInstaller() throws Exception {
		// Ad 1 starts the service, and ad 2 is clicked while it runs, so ad 2 goes into the queue.
		download(1, ad(1), ad(2));
		assertEquals("down", PrefsUtil.getDefault(app).getString("service_run_type", ""));
		for (int n = 2; n >= 1; n--) { // the installer opened last comes first
			assertArrayEquals(AdServer.payload(AdServer.packageOf(n)), Files.readAllBytes(apk(n).toPath()));
			assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(n));
			assertEquals(Uri.fromFile(apk(n)), shadowOf(app).getNextStartedActivity().getData());
		}
		// The service resets the run id when it finishes.
		assertEquals(-1, PrefsUtil.get(app, "run_task").getInt("id", 0));
	}

	@Test
	public void failedDownloadIsRetriedThenGivenUpAndTheQueueGoesOn() throws Exception {
		// The server fails ad 1's APK path, so every attempt throws.
		AdServer.missing.add("/apk/" + AdServer.packageOf(1) + ".apk");
		download(1, ad(1), ad(2));
		// Three failed attempts are stored in ad 1's retry file.
		assertEquals(3, PrefsUtil.get(app, "ad_retry1").getInt("retry", 0));
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
		// HttpHelper.download deletes the partial file after each failure.
		assertFalse(apk(1).exists());
		assertArrayEquals(AdServer.payload(AdServer.packageOf(2)), Files.readAllBytes(apk(2).toPath()));
	}

	@Test
	public void installedPackageStartsNothing() throws Exception {
		InstallDatabase db = InstallDatabase.getInstance(app, "tdt_install.db");
		db.insert(ad(1));
		HashMap installed = new HashMap();
		installed.put("state", "1");
		// State "1" marks the ad installed, so startDownload refuses it.
		db.update("1", installed);
		assertFalse(new BaseActivity(app).startDownload(ad(1), 1));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
