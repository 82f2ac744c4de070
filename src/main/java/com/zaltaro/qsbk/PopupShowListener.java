/*
 * When the popup appears and both the ad array and the adapter are non-empty, one impression per
 * adapter row is recorded. Text popups (type 5) use report type 5, and all others use type 1.
 */
package com.zaltaro.qsbk;

import android.content.DialogInterface;

import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.UserReport;

class PopupShowListener implements DialogInterface.OnShowListener {

	final StartpopupsActivity activity;
	PopupShowListener(StartpopupsActivity parent) {
		this.activity=parent;
	}

	@Override
	public void onShow(DialogInterface arg0) {
		LogUtil.debug("StartpopupsActivity.showListener(显示广告)");
		if(activity.adData!=null && activity.adData.ads!=null && activity.adData.ads.length>=1
				&& activity.adAdapter!=null && activity.adAdapter.getCount()>=1){
			int reportType=1;
			if(activity.popupType==5){
				reportType=5;//文字广告
			}else{
				reportType=1;
			}
			UserReport userReport=UserReport.getInstance(activity.context,reportType);
			// The loop runs over the adapter count but indexes adData.ads, so the count must not
			// exceed the array length.
			for(int index=0;index<activity.adAdapter.getCount() ;index++){
				//展示上报
				userReport.record(activity.adData.ads[index]);
			}
		}
	}
}
