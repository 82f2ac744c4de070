/*
 * Drives the startup popup that a host Activity creates and feeds its lifecycle. On create, it
 * deletes downloaded APKs whose packages are already installed and then fetches the server config.
 * checkKitUpdate shows nothing when the popup type is closed. Otherwise it refreshes the saved ads
 * first when an update is due, then builds the dialog from the saved ads. Type 5 shows a name
 * list; any other type shows a picture gallery with a dot indicator and a close button.
 */
package com.zaltaro.qsbk;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltaro.qsbk.data.AdData;
import com.zaltaro.qsbk.data.HttpHelper;
import com.zaltaro.qsbk.data.RequestCallback;
import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.LogUtil;

import java.io.File;

/**
 * 启动弹窗：应用在自己的Activity中创建它并转发生命周期
 */
public class StartpopupsActivity extends BaseActivity {
	/**
	 * 弹窗类型：1图片，5文字
	 */
	public int popupType=defaultType;
	/**
	 * 图片下面的指示器
	 */
	LinearLayout indicator;

	public StartpopupsActivity(Context context){
		super(context);
	}

	/**
	 * 删除已安装应用的安装包，然后获取服务端配置
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// listFiles returns null when the directory cannot be listed; the loop condition below
		// allows for that.
		File[] apks=CommonUtil.getApkDir(context).listFiles(new ApkFileFilter(this));
		for(int i=0;apks!=null && i<apks.length;i++){
			// The last four characters are dropped, so "com.a.b.apk" gives the package name
			// "com.a.b".
			String packageName=apks[i].getName().substring(0, apks[i].getName().length()-4);
			try {
				// getPackageInfo throws NameNotFoundException for packages that are not installed,
				// so the delete is reached only for installed ones.
				context.getPackageManager().getPackageInfo(packageName, 0);
				apks[i].delete();
			} catch (PackageManager.NameNotFoundException e) {
				//还没有安装
			}
		}
		// Sends a GET with answer 2, so the callback receives an AppConfig, or a RequestError on
		// failure, on the main thread.
		HttpHelper.request(context, 0, 2, "http://api.adserver.example:8001/config.php", null, new UpdateCheckCallback(this));
	}

	/**
	 * 配置已保存：类型开启时展示广告，需要更新时先获取广告列表
	 */
	public void checkKitUpdate(){
		if(!isTypeOpen(context, popupType+"")){
			LogUtil.debug("StartpopupsActivity.checkKitUpdate(类型未开启)"+popupType);
		}else if(shouldUpdate()){
			HttpHelper.request(context, 0, 3, "http://api.adserver.example:8001/ads.php", null, new RequestCallback(){
				@Override
				public void requestData(Object object) {
					// On failure the object is a RequestError, so the saved ads and the "change"
					// flag stay untouched and the popup uses whatever was saved before.
					if(object instanceof AdData){
						adData=(AdData)object;
						saveAds();
						prefs.edit().putBoolean("change", false).commit();
					}
					showPopup();
				}
			});
		}else{
			showPopup();
		}
	}

	/**
	 * 载入保存的广告并弹窗
	 */
	void showPopup(){
		// When loadAds returns false, no dialog is created and the dialog field keeps its previous
		// value.
		if(!loadAds(popupType==5)){
			return;
		}
		dialog=new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if(popupType==5){
			ListView list=new ListView(context);
			list.setAdapter(adAdapter);
			list.setOnItemClickListener(new PopupItemClickListener(this));
			layout.addView(list);
		}else{
			Gallery gallery=new Gallery(context);
			gallery.setAdapter(adAdapter);
			gallery.setOnItemClickListener(new PopupItemClickListener(this));
			gallery.setOnItemSelectedListener(new PopupItemSelectedListener(this));
			layout.addView(gallery);
			indicator=new LinearLayout(context);
			indicator.setGravity(Gravity.CENTER);
			// The dots start with the first picture selected; the selection listener is attached
			// to the gallery above.
			updateIndicator(adAdapter.getCount(), 0, context, indicator);
			layout.addView(indicator);
			Button close=new Button(context);
			close.setText("关闭");
			close.setOnClickListener(new PopupClickListener(this));
			layout.addView(close);
		}
		dialog.setContentView(layout);
		dialog.setOnShowListener(new PopupShowListener(this));
		dialog.setOnCancelListener(new PopupCancelListener(this));
		dialog.show();
	}

	/**
	 * 每张图一个圆点，选中的为橙色，其余为灰色
	 */
	public void updateIndicator(int count,int position,Context context,LinearLayout indicator){
		indicator.removeAllViews();
		for(int i=0;i<count;i++){
			GradientDrawable dot=new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The selected dot is orange (0xFFFF8800) and all others are gray. For example, count
			// 3 with position 1 gives gray, orange, gray.
			dot.setColor(i==position ? 0xFFFF8800 : Color.GRAY);
			View view=new View(context);
			view.setBackgroundDrawable(dot);
			// The size and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(16, 16);
			params.setMargins(6, 10, 6, 10);
			indicator.addView(view, params);
		}
	}

	/**
	 * Cancelling, rather than dismissing, fires the PopupCancelListener set in showPopup.
	 */
	public void closePopup(){
		if(dialog!=null){
			dialog.cancel();
		}
	}
}
