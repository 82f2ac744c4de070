/*
 * A tap downloads the ad at that position with display type 5 for text popups, which also closes
 * the popup, and with type 1 otherwise, which leaves it open.
 */
package com.zaltaro.qsbk;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener{
	final StartpopupsActivity activity;
	PopupItemClickListener(StartpopupsActivity activity){
		this.activity=activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		//position listitem的下标
		if(activity.popupType==5){
			// The list position indexes adData.ads directly, so the adapter's order must match the
			// array's.
			activity.startDownload(activity.adData.ads[position],5);//文字广告
			activity.closePopup();
		}else{
			activity.startDownload(activity.adData.ads[position],1);
		}}
}
