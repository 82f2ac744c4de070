/*
 * Keeps one SQLite helper per database name, holding a table of downloaded ads and their install
 * state. insert adds a row with state "0". query and isInstalled look up rows by package, update
 * changes rows by ad id, and findAd returns the oldest matching ad. Lookups never return null: a
 * missing row gives empty strings or an Ad with an empty id.
 */
package com.zaltaro.qsbk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltaro.qsbk.data.Ad;

import java.util.HashMap;

/**
 * 下载过的广告及其安装状态，state为"0"未安装，"1"已安装
 */
public class InstallDatabase extends SQLiteOpenHelper {
	/**
	 * Helpers are cached per database name and shared across callers.
	 */
	private static final HashMap<String,InstallDatabase> instances=new HashMap<String,InstallDatabase>();
	private static final String COLUMNS="adid,name,icon,intro,package,appurl,bigpic";
	private final Context context;

	private InstallDatabase(Context context,String name){
		super(context, name, null, 1);
		this.context=context;
	}

	public static synchronized InstallDatabase getInstance(Context context,String name){
		Context app=context.getApplicationContext();
		InstallDatabase db=instances.get(name);
		// A cached helper is replaced when the application context differs, for example when a new
		// test application starts.
		if(db==null || db.context!=app){
			db=new InstallDatabase(app, name);
			instances.put(name, db);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The seven ad columns keep COLUMNS order, plus an autoincrement _id that findAd sorts on.
		db.execSQL("CREATE TABLE install(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+COLUMNS+",state TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(Ad ad){
		ContentValues values=new ContentValues();
		values.put("adid", ad.id);
		values.put("name", ad.name);
		values.put("icon", ad.icon);
		values.put("intro", ad.intro);
		values.put("package", ad.packageName);
		values.put("appurl", ad.appUrl);
		values.put("bigpic", ad.bigPic);
		// Every new row starts as not installed. Nothing prevents duplicate adid or package
		// values.
		values.put("state", "0");
		return getWritableDatabase().insert("install", null, values);
	}

	public boolean isInstalled(String packageName){
		return "1".equals(query(packageName)[1]);
	}

	/**
	 * @return {广告id, 状态}，非本sdk的包为{"", ""}
	 */
	public String[] query(String packageName){
		String[] record={"", ""};
		Cursor cursor=getReadableDatabase().rawQuery("SELECT adid,state FROM install WHERE package=?", new String[]{packageName});
		// Only the first matching row is read; with duplicates, the choice follows SQLite's scan
		// order.
		if(cursor.moveToFirst()){
			record[0]=cursor.getString(0);
			record[1]=cursor.getString(1);
		}
		cursor.close();
		return record;
	}

	public void update(String adId,HashMap values){
		ContentValues contentValues=new ContentValues();
		for(Object column:values.keySet()){
			// Keys are column names and values are cast to String, so any non-String value throws
			// ClassCastException.
			contentValues.put((String)column, (String)values.get(column));
		}
		// Every row with this adid is updated.
		getWritableDatabase().update("install", contentValues, "adid=?", new String[]{adId});
	}

	/**
	 * 按id找广告，id为"-1"时取第一个；waiting为true时只找未安装的
	 * @return 没有时返回id为空的Ad
	 */
	public Ad findAd(Context context,boolean waiting,String id){
		// For example, "-1" with waiting gives "1=1 AND state='0'" with no args, while "7" with
		// waiting gives "adid=? AND state='0'" with the arg "7".
		String where=id.equals("-1") ? "1=1" : "adid=?";
		String[] args=id.equals("-1") ? null : new String[]{id};
		if(waiting){
			where+=" AND state='0'";
		}
		Ad ad=new Ad();
		ad.id="";
		// The query orders by _id with a limit of 1, so the earliest inserted match wins. Cursor
		// indices 0 to 6 follow the order of COLUMNS.
		Cursor cursor=getReadableDatabase().query("install", COLUMNS.split(","), where, args, null, null, "_id", "1");
		if(cursor.moveToFirst()){
			ad.id=cursor.getString(0);
			ad.name=cursor.getString(1);
			ad.icon=cursor.getString(2);
			ad.intro=cursor.getString(3);
			ad.packageName=cursor.getString(4);
			ad.appUrl=cursor.getString(5);
			ad.bigPic=cursor.getString(6);
		}
		cursor.close();
		return ad;
	}
}
