/*
 * Acts only while a network is connected and handles three broadcasts. A package install is looked
 * up in the install database; if the record is in state "0", its notification is cancelled, it is
 * marked "1", and the install is reported. Action "com.qs.action.b" with type 2 uploads stored
 * usage when more than five hours have passed. A connectivity change resets one ad's retry
 * counter, starts the download service and reschedules the alarm.
 */
package com.zaltaro.qsbk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zaltaro.qsbk.data.Ad;
import com.zaltaro.qsbk.data.HttpHelper;
import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.InstallDatabase;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class BootReceiver extends BroadcastReceiver {
	private Context context;
	/**
	 * Builds the name "com.qsblm.QSB"+type, so "LMS" becomes com.qsblm.QSBLMS. It logs and returns
	 * null when the class is missing.
	 */
	public static Class getKitClass(String type){
		Class tempClass=null;
		try {
			tempClass = Class.forName("com.qsblm.QSB"+type);
		} catch (ClassNotFoundException e) {
			LogUtil.error(e.getMessage());
		}
		return tempClass;
	}
	
	/**
	 * stime is (0..59 + 3600) seconds, i.e. 3,600,000 to 3,659,000 ms. It serves both as the delay
	 * before the first alarm and as the repeat interval. Request code 1 with FLAG_UPDATE_CURRENT
	 * reuses one PendingIntent, so each call replaces the earlier alarm.
	 */
	public static void setUploadVersionAlarm(Context context){
		Intent intent=new Intent();
		intent.setClass(context, getKitClass("LMR"));
		intent.setAction("com.qs.action.b");
		intent.putExtra("type", 2);
		PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//获得Alarm服务
		AlarmManager am = (AlarmManager)context.
		getSystemService(Context.ALARM_SERVICE);
		//以当前时间为起始时间
		Calendar cal = Calendar.getInstance();
		//间隔为1小时加上随机0-59秒，单位毫秒
		int stime=(new Random().nextInt(60)+3600)*1000;
		//设置定时器
		am.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis()+stime, stime, sender);
		LogUtil.debug("BootReceiver.setUpladVersionAlarm()"+stime);
	}
	
	public static void uploadNewUr(Context context){
		//上报用户行为，打点
		new UploadUrThread(context).start();//上报线程
	}
	
	@Override
	public void onReceive(Context cxt, Intent intent) {
		context=cxt;
		PrefsUtil.getDefault(context);
		LogUtil.debug("BootReceiver.onReceive(-----------)"+intent.getAction()+" "+intent.getIntExtra("type", -1));
		
		if(!CommonUtil.isNetworkConnected(context)){
			//没有网络，不做任何操作
			LogUtil.debug("BootReceiver.onReceive(没有网络连接)");
		}else{
			//有网络
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				//安装成功，更新对应的广告
				String data=intent.getDataString();//package:包名
				// The data string has the form "package:<name>", and "package:" is 8 characters,
				// so "package:com.x" gives "com.x".
				String packageName=data.substring(8, data.length());
				LogUtil.debug("---------------"+packageName);
				InstallDatabase db=InstallDatabase.getInstance(context, "tdt_install.db");
				// record[0] is the ad id and record[1] is the state; an empty id means the package
				// was not requested through this database.
				String[] record=db.query(packageName);
				String adid=record[0];
				String state=record[1];
				if(adid.equals("")){
					//非本sdk
					LogUtil.debug("BootReceiver.onReceive(非本sdk安装)");
				}else{
					// Only state "0" is handled. It is changed to "1" below, so a second install
					// broadcast for the same package only logs.
					if(state.equals("0")){
						// If startDownload never stored a type for this package, -1 is sent as
						// "tuitype".
						int displayType=PrefsUtil.get(context, "install_type").getInt(packageName, -1);
						NotificationManager mNM=(NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
			            // The notification id is the ad id, so the id must parse as an int.
			            mNM.cancel(Integer.parseInt(adid));
			            //即时广告更新
						HashMap values=new HashMap();
						values.put("state", "1");
						db.update(adid, values);
						
						//安装上报
						HashMap installReportData=new HashMap();
						installReportData.put("adkey", adid);
						installReportData.put("tuitype",displayType+"");
						HttpHelper.request(context, 1, 1, "http://api.adserver.example:8001/install.php", 
								installReportData, new InstallReportCallback(this,context,packageName));
			            // Setting "change" makes the next shouldUpdate return true.
			            PrefsUtil.getDefault(context).edit().putBoolean("change", true).commit();
			            CommonUtil.onPackageInstalled(context, packageName);
					}else{
						LogUtil.debug("BootReceiver.onReceive(重复安装)"+state);
					}
				}
			} else if(intent.getAction().equals("com.qs.action.b")){
				switch( intent.getIntExtra("type", 0)){
				case 2:
					// 获取SharedPreferences对象
					LogUtil.debug("BootReceiver.onReceive(版本检查)");
					PrefsUtil.init(context, false);
					SharedPreferences prefs=PrefsUtil.getDefault(context);
					//检查上次上传的时间，超时大于5小时重新上传
					long lastUploadTime=prefs.getLong("new_ur_time", 0);
					long spaceTime=System.currentTimeMillis()-lastUploadTime;
					// 18,000,000 ms is 5 hours. With the roughly hourly alarm, this path uploads
					// about every fifth run. The first run only stores the time.
					if(lastUploadTime==0 || spaceTime>18000000L){
						LogUtil.debug("BootReceiver.onReceive(上报数据)"+lastUploadTime);
		                //当前系统时间(获取新的更新时间)
		                prefs.edit().putLong("new_ur_time", System.currentTimeMillis()).commit();
						if(lastUploadTime!=0){ //上报上次积累的行为
							uploadNewUr(context);
						}
					}
					break;
				}
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {   
					boolean has=CommonUtil.isNetworkConnected(context);
				    LogUtil.debug("========================CONNECTIVITY_CHANGE"+has);
				    if(has){
				    	InstallDatabase dba=InstallDatabase.getInstance(context, "tdt_install.db");
				    	// The returned ad must be non-null; its retry counter is reset only when
				    	// it carries an id.
				    	Ad ad=dba.findAd(context, true,"-1");
				    	if(ad.id!=null && !ad.id.equals("")){
				    		SharedPreferences prefs_id=PrefsUtil.get(context, "ad_retry"+ad.id);
				    		prefs_id.edit().putInt("retry", 0).commit();
				    	}
				    	BaseService.startDownService(context);
						setUploadVersionAlarm(context);
				    }
				}
		}
	}
}
