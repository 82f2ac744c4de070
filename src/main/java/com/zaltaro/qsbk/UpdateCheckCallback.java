/*
 * Handles the config request: a RequestError is only logged, an AppConfig is saved and then
 * checkKitUpdate is called, and any other result, including null, is ignored.
 */
package com.zaltaro.qsbk;

import com.zaltaro.qsbk.data.AppConfig;
import com.zaltaro.qsbk.data.RequestCallback;
import com.zaltaro.qsbk.data.RequestError;
import com.zaltaro.qsbk.util.LogUtil;

class UpdateCheckCallback implements RequestCallback {
	final StartpopupsActivity activity;
	UpdateCheckCallback(final StartpopupsActivity activity){
		this.activity=activity;
	}
	@Override
	public void requestData(Object object) {
		if(object instanceof RequestError){
			LogUtil.debug("Utils.checkKitUpdate(获取appconfig失败)"+((RequestError)object).message);
		}else if(object instanceof AppConfig){//获取最新配置
			LogUtil.debug("Utils.checkKitUpdate(获取appconfig)");
			activity.saveAppConfig((AppConfig)object);//保存配置
			activity.checkKitUpdate();
		}
	}
}
