/*
 * Provides the shared test setup: a fresh application and preference cache, and a started ad
 * server with its static state reset. It also offers helpers to open a popup of a given type,
 * parse server ads, simulate download clicks, and poll the main looper until a condition holds.
 */
package com.zaltaro.qsbk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import adserver.AdServer;

import com.qsblm.QSBLMS;
import com.zaltaro.qsbk.data.Ad;
import com.zaltaro.qsbk.data.AdData;
import com.zaltaro.qsbk.data.AdParser;
import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public abstract class KitCase {
	protected Application app;

	@Before
	public void startKit() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The preference cache is static, so it is reloaded for each new test application.
		PrefsUtil.init(app, true);
		// AdServer state is static and must be reset so tests do not leak into each other.
		AdServer.config = AdServer.OPEN;
		AdServer.missing.clear();
		AdServer.received.clear();
		AdServer.start();
	}

	protected StartpopupsActivity open(int type) {
		// The popup wraps a real Robolectric activity so dialogs can be shown.
		StartpopupsActivity popup = new StartpopupsActivity(Robolectric.buildActivity(Activity.class).setup().get());
		popup.popupType = type;
		popup.onCreate(null);
		popup.onStart();
		return popup;
	}

	protected static Ad ad(int n) throws Exception {
		// n is 1-based: ad(1) is the first ad in the server's list.
		return ((AdData) new AdParser().parse(null, AdServer.ads())).ads[n - 1];
	}

	/** Clicks the ads; plays the system in running the service. */
	protected void download(int type, Ad... ads) {
		BaseActivity kit = new BaseActivity(app);
		kit.startDownload(ads[0], type);
		// Creating the service runs Downloader.onCreate, which makes the queue before any further
		// clicks are made.
		IntentServiceController<QSBLMS> service = Robolectric.buildIntentService(QSBLMS.class, shadowOf(app).getNextStartedService()).create();
		for (int i = 1; i < ads.length; i++) {
			// While the service is alive, these clicks are queued in Downloader.tasks rather than
			// starting new work.
			kit.startDownload(ads[i], type);
		}
		// handleIntent runs the whole download synchronously, and destroy then clears the queue.
		service.handleIntent().destroy();
	}

	protected File apk(int ad) {
		return new File(CommonUtil.getApkDir(app), AdServer.packageOf(ad) + ".apk");
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The check runs every 20 ms for up to 10 seconds, idling the main looper each time so
		// posted HttpHelper callbacks can run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	protected static List<String> received(String path) {
		// Each received line starts with the request path followed by a space.
		return AdServer.received.stream().filter(line -> line.startsWith(path + " ")).collect(Collectors.toList());
	}
}
