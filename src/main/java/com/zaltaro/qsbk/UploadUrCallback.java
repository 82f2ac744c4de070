package com.zaltaro.qsbk;

import android.content.Context;

import com.zaltaro.qsbk.data.RequestCallback;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.UserReport;

/**
 * Handles the reply to a report upload. Any non-null result clears the stored reports of each sent
 * type except type 5, whose records are kept; a null result is only logged as a failure.
 */
class UploadUrCallback implements RequestCallback {
	final UploadUrThread thread;
	private final int[] types;
	private final Context context;
	UploadUrCallback(UploadUrThread thread,int[] types,Context context){
		this.thread=thread;
		this.types=types;
		this.context=context;
	}

	@Override
	public void requestData(Object object) {
		if(object!=null){
			//清空已上报的类型
			for(int i=0;i<types.length;i++){
				if(types[i]!=5){
					UserReport.getInstance(context, types[i]).clear();
				}
			}
			LogUtil.debug("BootReceiver.uploadNewUR(上报成功)"+object);
		}else{
			LogUtil.debug("BootReceiver.uploadNewUR(上报失败)");
		}
	}
}
