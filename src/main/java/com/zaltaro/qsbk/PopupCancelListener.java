/*
 * On popup cancel, onStop runs first to halt the image task queue, and then onDestroy drops the
 * image cache that those tasks load through.
 */
package com.zaltaro.qsbk;

import android.content.DialogInterface;

import com.zaltaro.qsbk.util.LogUtil;

class PopupCancelListener implements DialogInterface.OnCancelListener {
	final StartpopupsActivity activity; 
	PopupCancelListener(final StartpopupsActivity activity ){this.activity=activity;}
	@Override
	public void onCancel(DialogInterface arg0) {
		LogUtil.debug("StartpopupsActivity.cancelListener(OnCancelListener)");
		activity.onStop();//停止下载广告图片
		activity.onDestroy();//释放图标缓存
	}
}
