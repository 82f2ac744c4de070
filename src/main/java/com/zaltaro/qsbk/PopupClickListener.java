/*
 * Any click on the attached view closes the owning popup.
 */
package com.zaltaro.qsbk;

import android.view.View;

class PopupClickListener  implements View.OnClickListener{
	final StartpopupsActivity activity;
	PopupClickListener(StartpopupsActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.closePopup();
	}
}
