/*
 * Chooses a delegate when the service is created and forwards every lifecycle callback to it. The
 * "service_run_type" value in the kit's default preferences decides which delegate is used: "down"
 * selects Downloader, and any other value, including a missing one, selects BaseService. The
 * delegate has to exist before any start arrives, so it is built in onCreate.
 */
package com.qsblm;

import android.app.IntentService;
import android.content.Intent;

import com.zaltaro.qsbk.BaseService;
import com.zaltaro.qsbk.Downloader;
import com.zaltaro.qsbk.util.PrefsUtil;

/**
 * 清单中注册的服务，按service_run_type把工作交给对应的BaseService
 */
public class QSBLMS extends IntentService {
	private BaseService service;

	public QSBLMS(){
		super("QSBLMS");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if("down".equals(PrefsUtil.getDefault(this).getString("service_run_type", ""))){
			service=new Downloader(this);
		}else{
			service=new BaseService(this);
		}
		service.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService's onStartCommand calls the overridden onStart below, which queues the
		// intent. So the delegate receives onStart first and then onStartCommand, and its return
		// value is handed back to the system.
		super.onStartCommand(intent, flags, startId);
		return service.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		service.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		service.onHandleIntent(intent);
	}

	@Override
	public void onDestroy() {
		// The delegate is torn down before the IntentService stops its worker.
		service.onDestroy();
		super.onDestroy();
	}
}
