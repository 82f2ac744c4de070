/*
 * Exercises the startup popup against the local ad server. It checks the gallery's pictures, dots,
 * clicks and close button, and the text list shown on a second start that reuses saved ads. It
 * also covers configs that show nothing, the placeholder for a missing picture, and the deletion
 * of APKs for installed packages.
 */
package com.zaltaro.qsbk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adserver.AdServer;

import com.qsblm.QSBLMS;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PopupTest extends KitCase {
	private Dialog shown(StartpopupsActivity popup) throws Exception {
		// dialog is set only after the config and ads arrive and loadAds succeeds.
		waitFor(() -> popup.dialog != null);
		return popup.dialog;
	}

	private ViewGroup content(Dialog dialog) {
		// The first child of the content frame is the popup's own vertical layout.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private int dotColor(StartpopupsActivity popup, int dot) {
		return ((GradientDrawable) popup.indicator.getChildAt(dot).getBackground()).getColor().getDefaultColor();
	}

	private void assertDownloadStarted(int ad, int type) {
		// A click starts QSBLMS and records the popup type for the package in "install_type".
		assertEquals(QSBLMS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(type, PrefsUtil.get(app, "install_type").getInt(AdServer.packageOf(ad), -1));
	}

	@Test
	public void picturePopupShowsPicturesAndDotsAndDownloadsTheClickedAd() throws Exception {
		StartpopupsActivity popup = open(1);
		Dialog dialog = shown(popup);
		ViewGroup layout = content(dialog);
		Gallery gallery = (Gallery) layout.getChildAt(0);
		// The server lists three ads, so there are three pictures and three dots.
		assertEquals(3, gallery.getCount());
		assertEquals(3, popup.indicator.getChildCount());
		int selected = dotColor(popup, 0);
		gallery.setSelection(1);
		// The selection listener fires through the main looper, so the test waits for the dot to
		// change.
		waitFor(() -> dotColor(popup, 1) == selected);
		assertNotEquals(selected, dotColor(popup, 0));

		// Clicking a picture starts a download but leaves the gallery popup open.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertDownloadStarted(1, 1);
		assertTrue(dialog.isShowing());
		// Child 2 is the close button; closing eventually clears the popup's imageCache.
		layout.getChildAt(2).performClick();
		waitFor(() -> popup.imageCache == null);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void secondStartWithinTheHourListsTheSavedNamesInTheTextPopup() throws Exception {
		// The first start saves ads, so the second start within the hour does not request them
		// again.
		shown(open(1)).cancel();
		Dialog dialog = shown(open(5));
		assertEquals(1, received("/ads.php").size());
		ListView list = (ListView) content(dialog).getChildAt(0);
		waitFor(() -> list.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(AdServer.NAMES[i], ((TextView) list.getChildAt(i)).getText());
		}
		// Clicking a row in the text popup starts the download and closes the dialog.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertDownloadStarted(3, 5);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closedTypeOrStatusOrNoConfigurationShowsNoPopup() throws Exception {
		// The first config is closed by status "2"; the second lacks type 1.
		for (String config : new String[] { "{\"type\":\"1,5\",\"status\":\"2\"}", "{\"type\":\"3,5\",\"status\":\"1\"}" }) {
			AdServer.config = config;
			open(1);
			// The test waits until the saved type matches the config just served.
			waitFor(() -> config.contains(PrefsUtil.getDefault(app).getString("type", "?")));
		}
		// With no config response, only the failure log appears and ads are never requested.
		AdServer.missing.add("/config.php");
		open(1);
		waitFor(() -> ShadowLog.getLogsForTag("qsbk").toString().contains("获取appconfig失败"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, received("/ads.php").size());
	}

	@Test
	public void missingPictureShowsThePlaceholder() throws Exception {
		AdServer.missing.add("/pic/2.png");
		// Each ImageView is tagged with its picture URL.
		ImageView second = (ImageView) content(shown(open(1))).findViewWithTag(AdServer.HOST + "pic/2.png");
		waitFor(() -> second.getDrawable() != null);
		// The placeholder bitmap is 120 pixels wide.
		assertEquals(120, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void createDeletesTheDownloadsOfInstalledPackages() throws Exception {
		File installed = apk(1);
		File waiting = apk(2);
		assertTrue(installed.createNewFile() && waiting.createNewFile());
		// Only package 1 is installed, so only its APK is deleted.
		shadowOf(app.getPackageManager()).addPackage(AdServer.packageOf(1));
		open(1);
		assertFalse(installed.exists());
		assertTrue(waiting.exists());
	}
}
