/*
 * Keeps the state for an ad popup around a plain Context: on/off switches in default preferences,
 * an ad list read from the local "addata" file, and an image cache with a task queue. Calls must
 * come in order: onCreate builds the image cache and display metrics, onStart builds the task
 * queue, and only then can loadImage work. onStop halts the queue and onDestroy drops the cache.
 * startDownload records a chosen ad in the install database, queues it, and starts the download
 * service when no ad is recorded as running.
 */
package com.zaltaro.qsbk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltaro.qsbk.adapter.AdListAdapter;
import com.zaltaro.qsbk.data.Ad;
import com.zaltaro.qsbk.data.AdData;
import com.zaltaro.qsbk.data.AdParser;
import com.zaltaro.qsbk.data.AppConfig;
import com.zaltaro.qsbk.image.ImageCache;
import com.zaltaro.qsbk.image.ImageRequest;
import com.zaltaro.qsbk.image.TaskQueue;
import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.FileUtil;
import com.zaltaro.qsbk.util.InstallDatabase;
import com.zaltaro.qsbk.util.KitInfo;
import com.zaltaro.qsbk.util.LogUtil;
import com.zaltaro.qsbk.util.PrefsUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity {
	public Context context;
	protected  SharedPreferences prefs;
	public boolean loaded;//广告列表加载标识
	/**
	 * 展示类型
	 */
	protected int defaultType=1;
	
	/**
	 * 广告列表适配器
	 */
    protected AdListAdapter adAdapter;
    
    /**
     * 图标缓存
     */
    public ImageCache imageCache;
    /**
     * 任务队列
     */
    public TaskQueue taskQueue;
    /**
     * 当前屏幕信息
     */
    public DisplayMetrics displayMetrics;
    
    /**
     * 广告数据
     */
    protected AdData adData;
    
    protected HashMap pendingImages=new HashMap();
    
    protected Dialog dialog;
	
	public BaseActivity(Context context){
		System.out.println("kit version:"+KitInfo.getVersion()+" ");
		this.context=context;
		prefs=PrefsUtil.getDefault(context);
	}
	
	/**
	 * Reads the "status" flag that saveAppConfig writes; it is false until a config has been
	 * saved.
	 */
	public static boolean isOpen(Context context){
		SharedPreferences prefs=PrefsUtil.getDefault(context);
		return prefs.getBoolean("status", false);
	}
	/**
	 * 根据广告类型判断展示类型是否开启
	 * @param adType
	 * @return
	 */
	public static boolean isTypeOpen(Context context,String adType){
		// The match is a substring test on the saved "type" string, so a saved "13" opens ad types
		// "1" and "3". A saved "12" also opens "2". With the default "0", types "1" to "3" stay
		// closed.
		SharedPreferences prefs=PrefsUtil.getDefault(context);
		String displayType=prefs.getString("type", "0");
		boolean isOpen=isOpen(context);
		LogUtil.debug("BaseActivity.isOpenTheType() "+isOpen+" "+displayType+" "+adType);
		return isOpen && (displayType!=null && !displayType.equals("")) && (adType!=null && !adType.equals("")) && displayType.indexOf(adType)>-1;
	}
	
	/**
	 * 初始化图标缓存和屏幕信息，超过30分钟上报一次用户行为
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState){
		imageCache=new ImageCache(context);
		displayMetrics=new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		long lastUploadTime=prefs.getLong("new_ur_time", 0L);
		long spaceTime=System.currentTimeMillis()-lastUploadTime;
		// 1.8E06 ms is 30 minutes. On the very first run only the timestamp is stored and nothing
		// is uploaded. Example: last upload 40 minutes ago gives 2,400,000 > 1,800,000, so the
		// time is reset and the upload thread starts.
		if(lastUploadTime==0L || spaceTime>1.8E06){
			prefs.edit().putLong("new_ur_time", System.currentTimeMillis()).commit();
			if(lastUploadTime!=0L){
				BootReceiver.uploadNewUr(context);
			}
		}
	}
	
	/**
	 * 保存服务端参数配置
	 * @param config
	 */
	public void saveAppConfig(AppConfig config){
		//当前类型
		SharedPreferences prefs=PrefsUtil.getDefault(context);
		// The type string saved here is the one that isTypeOpen searches. Only status "2" switches
		// ads off; any other value, including null, switches them on. Each value is committed
		// separately.
		prefs.edit().putString("type", config.type).commit();
		
		if(config.status!=null && config.status.equals("2")){
			prefs.edit().putBoolean("status", false).commit();
		}else{
			prefs.edit().putBoolean("status", true).commit();
		}
		
		prefs.edit().putString("time_interval", config.timeInterval).commit();
		prefs.edit().putString("frequency", config.frequency).commit();
	}
	
	protected boolean isOpenTypeOne(){
		return isTypeOpen(context, "1");
	}
	protected boolean isOpenTypeTwoOrThree(){
		return isTypeOpen(context, "2") || isTypeOpen(context, "3");
	}
	
	/**
	 * When the parsed list is empty, "change" is set to true so the next shouldUpdate forces a
	 * refresh. Any failure while reading or parsing is printed and yields false, leaving adData as
	 * it was before.
	 */
	protected boolean loadAds(boolean isQuick){
		boolean load=false;
		try {
			adData = (AdData) new AdParser().parse(context, CommonUtil.readFile(context.getFilesDir()+"/addata"));
			if(adData.ads==null || adData.ads.length<1){//没有广告数据
				PrefsUtil.getDefault(context).edit().putBoolean("change", true).commit();
			}else{
				adAdapter = new AdListAdapter(this, adData,isQuick);
				adAdapter.notifyDataSetChanged();
				load=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return load;
	}

	
	/**
	 * adData and its ads array must be non-null here, because only JSONException is caught. The
	 * same keys are written back to "addata" for loadAds to read.
	 */
	protected void saveAds(){
		//保存到本地
		JSONObject adJson=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		try{
			for(int i=0;i<adData.ads.length;i++){
				JSONObject tempJson=new JSONObject();
				Ad ad=adData.ads[i];
				tempJson.put("id", ad.id);
				tempJson.put("name", ad.name);
				tempJson.put("icon", ad.icon);
				tempJson.put("intro", ad.intro);
				tempJson.put("package", ad.packageName);
				tempJson.put("appurl", ad.appUrl);
				tempJson.put("bigpic", ad.bigPic);
				jsonArray.put(tempJson);
			}
			adJson.put("ads", jsonArray);
			adJson.put("size", adData.size);
			FileUtil.write(context, "/addata", adJson.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 软件启动
	 */
	public void onStart(){
		LogUtil.debug("BaseActivity.onStart(): "+this);
		// A new queue is made on every start, so images requested before onStart have no queue to
		// join.
		taskQueue = new TaskQueue();
	}
	/**
	 * 软件恢复
	 */
	public void onResume(){
	}
	/**
	 * 软件暂停
	 */
	public void onPause(){
		
	}
	/**
	 * 软件停止
	 */
	public void onStop(){
		LogUtil.debug("BaseActivity.onStop(): "+this);
		//停止多线程
		if(taskQueue!=null){
			taskQueue.stop();
		}
	}
	/**
	 * 软件销毁
	 */
	public void onDestroy(){
		LogUtil.debug("BaseActivity.onDestroy(): "+this);
		if(imageCache!=null){
			imageCache=null;
		}
	}
	
	
	
	/**
	 * 判断是否需要装系统配置信息
	 */
	protected boolean shouldUpdate(){
		// The check compares only the hour of day, not the date. Example: saved 14, now 14,
		// "change" false gives no update, even a day later. If the hour differs, "change" is true,
		// or nothing was saved yet, it returns true and stores the current hour. The "change" flag
		// is not cleared here.
		boolean update=true;
		int oldhour=prefs.getInt("hour", -1);
		int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);//获取当前自然时间的小时制，24小时
		int changes=hour-oldhour;//与上次获取的时间进行比较
		boolean change=prefs.getBoolean("change", true);//获取更新状态，改变或安装过，状态变成true，反之为false
		if((changes!=0 || change) || oldhour==-1 ){
			//小时变化、数据有变化或从未初始化过，就需要重新初始化
			LogUtil.debug("BaseActivity.isUpdate() 超过设定时间 启动更新");
			update=true;
			prefs.edit().putInt("hour", hour).commit();//保存自然时的小时制
		}else{
			update=false;
		}
		return update;
	}
	
	/**
	 * Returns false only when the install database already lists the package as installed. It
	 * returns true even when the same ad is already running. ad.id must parse as an int, or
	 * NumberFormatException escapes.
	 */
	public boolean startDownload(Ad ad,int displayType) {
		boolean down=false;
		
		InstallDatabase db=InstallDatabase.getInstance(context, "tdt_install.db");
		if(db.isInstalled(ad.packageName)){
			//当前ad已经下载并安装过
			LogUtil.debug("BaseActivity.startDown(当前ad已经下载并安装过)");
		}else{
			//插入准备下载的ad
			LogUtil.debug("BaseActivity.startDown(插入准备下载的ad) id="+db.insert(ad));
			
			SharedPreferences prefs_run=PrefsUtil.get(context, "run_task");//运行中的广告id
			int old_id=prefs_run.getInt("id", -1);
			int newId=Integer.parseInt(ad.id);
			//相同则不重复下载
			if(old_id!=newId ){
				// Each ad has its own preferences file named "ad_retry"+id, and its retry counter
				// restarts at 0 with every new request.
				SharedPreferences prefs=PrefsUtil.get(context, "ad_retry"+ad.id);
				prefs.edit().putInt("retry", 0).commit();//从0开始试错
				prefs.edit().putString("tickerText", ad.intro).commit();//广告简介
				prefs.edit().putString("sk_package_name", ad.packageName).commit();
				
				//加入下载队列
				if(Downloader.tasks!=null){
					// If Downloader.tasks is null, the ad is not queued, but the id is still
					// recorded and the service can still start below.
					Downloader.tasks.offer(ad);
				}
				
				// Only the first ad, when "run_task" holds no id, records its id and starts the
				// service with type 0. Later ads are only added to the queue.
				if(old_id==-1){
					prefs_run.edit().putInt("id", newId).commit();//广告id
					//执行下载任务
					Intent intent=new Intent(context,BootReceiver.getKitClass("LMS"));
					intent.putExtra("type", 0);
					BaseService.startService(context,intent,"down");
				}
				
				// The display type is kept per package so that BootReceiver can send it as
				// "tuitype" when the install is reported.
				PrefsUtil.get(context, "install_type").edit().putInt(ad.packageName, displayType).commit();//保存广告类型
				LogUtil.debug("@BaseActivity.startDown()"+ad.packageName+" "+displayType);
			}else{
				LogUtil.debug("BaseActivity.startDown(任务已经存在)");
			}
			down=true;
		}
		return down;
	}
	
	/**
	 * Uses no size callback, allows the default image on failure, and queues at priority 0.
	 */
	public void inflateImage(final String fileName , final View view) {
		loadImage(fileName, view, null, true, 0);
	}

	/**
	 * 优先从缓存取图，否则加入任务队列异步加载
	 */
	public void loadImage(String imageUrl, View view, BitmapOptionsCallback optionsCallback, boolean replaceDefault, int priority) {
		// The URL is stored as the view's tag so that ImageHandler can skip views that have since
		// been reused for another URL. A cached, unrecycled bitmap is shown at once and nothing is
		// queued. On a cache miss the view is cleared first. A cached but recycled bitmap is
		// queued without clearing. A view that is not an ImageView fails the cast and lands in the
		// catch.
		if (imageUrl != null && !imageUrl.equals("")) {
			try {
				view.setTag(imageUrl);
				ImageRequest request=new ImageRequest(imageUrl, System.currentTimeMillis());
				Bitmap bitmap=imageCache.getCached(request);
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						((ImageView) view).setImageBitmap(bitmap);
						((ImageView) view).setBackgroundDrawable(null);
						if (imageCache != null && optionsCallback != null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							String imgName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
							BitmapFactory.decodeFile(imageCache.getDir() + imgName + "_pic", options);//大图的信息
							if (options.outHeight != 0 && options.outWidth != 0) {
								optionsCallback.onOptionsReady(options);
							}
						}
						return;
					}
				} else {
					((ImageView) view).setImageBitmap(null);
				}
				taskQueue.add(new ImageLoadTask(this, imageUrl, request, view, imageUrl, replaceDefault, optionsCallback), priority);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error("Error --> BaseActivity.inflateImage(): e = " + e.toString());
			}
		} else {
			LogUtil.error("inflateimage imgurl=null");
		}
	}
}
