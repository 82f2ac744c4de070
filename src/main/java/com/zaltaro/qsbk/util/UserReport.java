/*
 * Keeps one report log per type, each stored as an ever-growing string under the key "ur"+type in
 * the kit's default preferences. record appends "type_id," for each ad; clear removes the whole
 * key. For example, type 1 with ads 7 and then 9 stores "1_7,1_9,".
 */
package com.zaltaro.qsbk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltaro.qsbk.data.Ad;

import java.util.HashMap;

/**
 * 展示上报的记录，按类型保存在sdk的配置中，每条为"类型_广告id,"
 */
public class UserReport {
	private static final HashMap<Integer,UserReport> instances=new HashMap<Integer,UserReport>();
	private final Context context;
	private final int type;

	private UserReport(Context context,int type){
		this.context=context;
		this.type=type;
	}

	/**
	 * The first caller's application context is kept; later calls reuse that instance.
	 */
	public static synchronized UserReport getInstance(Context context,int type){
		UserReport report=instances.get(type);
		if(report==null){
			report=new UserReport(context.getApplicationContext(), type);
			instances.put(type, report);
		}
		return report;
	}

	public synchronized void record(Ad ad){
		SharedPreferences prefs=PrefsUtil.getDefault(context);
		// The read and the write happen inside one synchronized method, so concurrent records on
		// this instance do not overwrite each other's appends.
		prefs.edit().putString("ur"+type, read()+type+"_"+ad.id+",").commit();
	}

	public synchronized String read(){
		return PrefsUtil.getDefault(context).getString("ur"+type, "");
	}

	public synchronized void clear(){
		PrefsUtil.getDefault(context).edit().remove("ur"+type).commit();
	}
}
