/*
 * Supplies the popup's rows from AdData. In quick (text) mode each row is a padded TextView
 * showing the ad name. Otherwise each row is an ImageView whose bigPic is loaded through the
 * activity and stretched to the screen width while keeping the picture's aspect ratio. Views are
 * built fresh on every call, and convertView is not reused.
 */
package com.zaltaro.qsbk.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaro.qsbk.BaseActivity;
import com.zaltaro.qsbk.BitmapOptionsCallback;
import com.zaltaro.qsbk.data.AdData;

/**
 * 广告列表：图片弹窗每条一张大图，文字弹窗(isQuick)每条一个名称
 */
public class AdListAdapter extends BaseAdapter {
	private final BaseActivity activity;
	private final AdData adData;
	private final boolean isQuick;

	public AdListAdapter(BaseActivity activity,AdData adData,boolean isQuick){
		this.activity=activity;
		this.adData=adData;
		this.isQuick=isQuick;
	}

	@Override
	public int getCount() {
		// The server's size caps the rows shown without exceeding the array. For example, size 5
		// with 3 ads shows 3, and size 2 with 3 ads shows 2.
		return Math.min(adData.size, adData.ads.length);
	}

	@Override
	public Object getItem(int position) {
		return adData.ads[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isQuick){
			TextView name=new TextView(activity.context);
			name.setText(adData.ads[position].name);
			name.setPadding(20, 20, 20, 20);
			return name;
		}
		final ImageView image=new ImageView(activity.context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		//按图片比例铺满屏幕宽度
		activity.loadImage(adData.ads[position].bigPic, image, new BitmapOptionsCallback(){
			@Override
			public void onOptionsReady(BitmapFactory.Options options) {
				int width=activity.displayMetrics.widthPixels;
				// The height keeps the picture's proportions. For example, width 1080 with a
				// 600×300 picture gives 1080*300/600 = 540.
				image.setLayoutParams(new Gallery.LayoutParams(width, width*options.outHeight/options.outWidth));
			}
		}, true, getCount()-position);
		return image;
	}
}
