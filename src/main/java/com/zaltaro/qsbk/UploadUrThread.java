/*
 * A background thread that concatenates the stored reports of types 1 to 6, leaving out type 5. It
 * removes the final character and posts the result as the "ad" parameter to the usage endpoint.
 * UploadUrCallback receives the type list.
 */
package com.zaltaro.qsbk;

import android.content.Context;

import com.zaltaro.qsbk.data.HttpHelper;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.UserReport;

import java.util.HashMap;

class UploadUrThread extends Thread {
	private final Context context;
	
	UploadUrThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			StringBuffer sb = new StringBuffer();
			int[] types = { 1, 2, 3, 4, 5, 6 };
			UserReport[] urs = new UserReport[types.length];
			for (int i = 0; i < types.length; i++) {
				urs[i] = UserReport.getInstance(context, types[i]);
				// Type 5 reports are fetched but never read, so text-popup impressions are not
				// sent from here.
				if (types[i] != 5) {
					String temp = urs[i].read();
					if (temp != null && !temp.equals("")) {
						sb.append(temp);
					}
				}
			}
			// A buffer of one character or less counts as empty and nothing is sent. Otherwise the
			// last character of the combined text is dropped before posting.
			if (sb.length() > 1) {
				sb.deleteCharAt(sb.length() - 1); // 去掉最后一个字符
				HashMap reportData = new HashMap();
				reportData.put("ad", sb.toString());
				HttpHelper.request(context, 1, 1,
						"http://api.adserver.example:8001/ur1.php", reportData,
						new UploadUrCallback(this, types, context));
			} else {
				LogUtil.debug("BootReceiver.uploadNewUR(数据为空不上报)");
			}
		} catch (Exception e) {
			// Any failure is printed and ends the thread without a retry.
			e.printStackTrace();
		}
	}
}
