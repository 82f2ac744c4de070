/*
 * Receives the result of the install report that BootReceiver sends. Any non-null result counts as
 * success: the package's saved display type and its "@"-suffixed key are removed from
 * "install_type". A null result is only logged, so those entries remain.
 */
package com.zaltaro.qsbk;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltaro.qsbk.data.RequestCallback;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

class InstallReportCallback implements RequestCallback {
	final BootReceiver receiver;
	private final Context context;
	private final String packageName;
	InstallReportCallback(final  BootReceiver receiver,
			Context context, String packageName) {
		this.receiver=receiver;
		this.context=context;
		this.packageName=packageName;
	}

	@Override
	public void requestData(Object object) {
		if(object!=null){
			SharedPreferences prefs = PrefsUtil.get(context, "install_type");
			prefs.edit().remove(packageName).commit();//广告类型
			prefs.edit().remove(packageName+"@").commit();
			LogUtil.debug("BootReceiver.onReceive(安装上报成功)"+object);
		}else{
			LogUtil.debug("BootReceiver.onReceive(安装上报失败)"+object);
		}
	}
}
