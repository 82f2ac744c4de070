/*
 * Helper whose lifecycle methods only log. Its static methods start the kit service class that
 * BootReceiver.getKitClass("LMS") resolves, and they first save the requested run type under
 * "service_run_type" in default preferences.
 */
package com.zaltaro.qsbk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

public class  BaseService{
	protected Context context;

	public BaseService(Context context){
		this.context=context;
		LogUtil.debug("BaseService "+this);
	}
	
	public static void startDownService(Context context){
		startServiceWithType(context,"down");
	}
	
	
	/**
	 * setClass replaces any class already on the intent. The run type is committed before
	 * startService so that it is in place when the service runs.
	 */
	public static void startService(Context context,Intent intent,String type){
		LogUtil.debug("BaseService.startService()"+type);
		intent.setClass(context, BootReceiver.getKitClass("LMS"));
		PrefsUtil.getDefault(context).edit().putString("service_run_type", type).commit();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startService(intent);
	}
	public static void startServiceWithType(Context context,String type){
		Intent intent=new Intent();
		startService(context,intent,type);
	}
	
	/**
	 * START_REDELIVER_INTENT asks the system to restart the service and deliver the last intent
	 * again if the process is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId){
		LogUtil.debug("BaseService.onStartCommand()"+this+" flags="+flags+" startid="+startId +"  START_FLAG_RETRY="+Service.START_FLAG_RETRY+" START_FLAG_REDELIVERY="+Service.START_FLAG_REDELIVERY);
		return Service.START_REDELIVER_INTENT;
	}
	
	public void onCreate() {
		LogUtil.debug("BaseService.onCreate()"+this);
	}

	public void onHandleIntent(Intent intent) {
		LogUtil.debug("BaseService.onHandleIntent()"+intent);
	}


	public void onStart(Intent intent, int startId) {
		LogUtil.debug("BaseService.onStart()"+this);
	}
	
	
	/**
	 * 解绑服务
	 */
	public void onDestroy(){
		LogUtil.debug("BaseService.onDestroy()"+this);
	}

}
