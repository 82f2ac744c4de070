/*
 * On each selection change the page indicator is redrawn from the item count and the selected
 * position; clearing the selection does nothing.
 */
package com.zaltaro.qsbk;

import android.view.View;
import android.widget.AdapterView;

class PopupItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final StartpopupsActivity activity;
	PopupItemSelectedListener(final StartpopupsActivity activity){
		this.activity=activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		activity.updateIndicator(parent.getCount(),position,activity.context,activity.indicator);//选中类型 ，重新设置指示器
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
