/*
 * Downloads the ad named by the "run_task" id, then each ad that was clicked and queued in tasks
 * while the service ran, and finally resets that id to -1. Each download posts a notification
 * keyed by the ad id and tries up to MAX_RETRY times. A success opens the package installer; when
 * every attempt fails, the notification is cancelled. The retry count is stored per ad, so
 * failures carry over from one run to the next.
 */
package com.zaltaro.qsbk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaltaro.qsbk.data.Ad;
import com.zaltaro.qsbk.data.HttpHelper;
import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.InstallDatabase;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载服务：先下载run_task中的广告，再依次下载队列中的广告
 */
public class Downloader extends BaseService {
	/**
	 * 下载进行中点击的广告，没有下载时为null
	 */
	public static volatile Queue<Ad> tasks;
	/**
	 * 每个广告最多试几次
	 */
	private static final int MAX_RETRY=3;

	public Downloader(Context context){
		super(context);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The queue exists only between onCreate and onDestroy, so clicks can add to it only while
		// the service is alive.
		tasks=new ConcurrentLinkedQueue<Ad>();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		SharedPreferences prefs_run=PrefsUtil.get(context, "run_task");
		// The -1 default turns into "-1", which makes findAd take the oldest ad still waiting;
		// passing true skips installed ads.
		Ad ad=InstallDatabase.getInstance(context, "tdt_install.db").findAd(context, true, prefs_run.getInt("id", -1)+"");
		// findAd signals "no ad" with an empty id, and that becomes null here so the loop runs
		// zero times.
		if(ad.id.equals("")){
			ad=null;
		}
		// The first ad is downloaded, then the queue is polled until it is empty, at which point
		// poll returns null and the loop ends.
		for(;ad!=null;ad=tasks.poll()){
			download(ad);
		}
		// The id is reset so that a later run without a new click falls back to the first waiting
		// ad.
		prefs_run.edit().putInt("id", -1).commit();
	}

	private void download(Ad ad){
		// Each ad has its own preference file, so its retry count survives service restarts.
		SharedPreferences prefs=PrefsUtil.get(context, "ad_retry"+ad.id);
		File file=new File(CommonUtil.getApkDir(context), ad.packageName+".apk");
		Intent install=new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification=new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
			.setTicker(prefs.getString("tickerText", "")).setContentTitle(ad.name).getNotification();
		NotificationManager mNM=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ad id is parsed as an int to use as the notification id, so a non-numeric id throws
		// here.
		mNM.notify(Integer.parseInt(ad.id), notification);
		// The counter advances only in the catch block. For example, a stored 1 allows two more
		// attempts, and after the third total failure the stored value is 3. A stored 3 skips
		// straight to cancelling the notification.
		for(int retry=prefs.getInt("retry", 0);retry<MAX_RETRY;){
			try {
				HttpHelper.download(ad.appUrl, file);
				context.startActivity(install);
				return;
			} catch (IOException e) {
				// The count is committed before the next attempt, so a crash mid-download still
				// counts as an attempt.
				prefs.edit().putInt("retry", ++retry).commit();
				LogUtil.error("Downloader.download() "+ad.appUrl+" retry="+retry+" "+e);
			}
		}
		//放弃这个广告
		mNM.cancel(Integer.parseInt(ad.id));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tasks=null;
	}
}
