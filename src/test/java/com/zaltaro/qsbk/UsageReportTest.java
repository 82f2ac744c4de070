/*
 * Checks the usage report that QSBLMR sends on its alarm intent of action com.qs.action.b with
 * type 2. Shown ads are posted to /ur1.php and then cleared. An empty record posts nothing. A
 * failed upload keeps the record. alarm makes the last report look old enough, then waits for the
 * given word in the "qsbk" log.
 */
package com.zaltaro.qsbk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import adserver.AdServer;

import com.qsblm.QSBLMR;
import com.zaltaro.qsbk.util.PrefsUtil;
import com.zaltaro.qsbk.util.UserReport;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class UsageReportTest extends KitCase {
	/** The alarm, 5 hours after the last report; waits for the upload to log that word. */
	private void alarm(String logged) throws Exception {
		// 18000001 ms is 5 hours (18,000,000 ms) plus 1, so the last report is just past the
		// interval.
		PrefsUtil.getDefault(app).edit().putLong("new_ur_time", System.currentTimeMillis() - 18000001L).commit();
		new QSBLMR().onReceive(app, new Intent("com.qs.action.b").putExtra("type", 2));
		waitFor(() -> ShadowLog.getLogsForTag("qsbk").toString().contains(logged));
	}

	@Test
	public void shownAdsAreReportedThenCleared() throws Exception {
		open(1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		alarm("上报成功");
		// Decoded, the body is ad=1_1,1_2,1_3, one entry for each of the three shown ads.
		assertEquals(Arrays.asList("/ur1.php ad=1_1%2C1_2%2C1_3"), received("/ur1.php"));
		assertEquals("", UserReport.getInstance(app, 1).read());
	}

	@Test
	public void nothingIsPostedWithoutRecordsAndRecordsStayWhenTheServerIsDown() throws Exception {
		alarm("数据为空不上报");
		UserReport.getInstance(app, 1).record(ad(2));
		// With the server stopped the upload fails. The finally block restarts it so that later
		// tests still reach it.
		AdServer.stop();
		try {
			alarm("上报失败");
		} finally {
			AdServer.start();
		}
		assertEquals(0, received("/ur1.php").size());
		assertEquals("1_2,", UserReport.getInstance(app, 1).read());
	}
}
