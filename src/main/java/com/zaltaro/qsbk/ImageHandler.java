/*
 * Runs after an ImageLoadTask finishes and applies its bitmap to the requesting view, on the
 * thread whose Looper the handler was built on.
 */
package com.zaltaro.qsbk;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltaro.qsbk.util.CommonUtil;

class ImageHandler extends Handler{
	final ImageLoadTask task;
	private final View view;
	private final String fileName;
	private final boolean replaceDefault;
	private final BitmapOptionsCallback optionsCallback;
	ImageHandler(ImageLoadTask task,final View view,final String fileName,final boolean replaceDefault,final BitmapOptionsCallback optionsCallback){
		this.task=task;
		this.view=view;
		this.fileName=fileName;
		this.replaceDefault=replaceDefault;
		this.optionsCallback=optionsCallback;
	}
	/**
	 * The tag check drops the result when the view has been given another URL since the request,
	 * which happens with reused list rows. If loading failed and replaceDefault is set, the
	 * "img_bg.png" asset is shown and stored back into task.bitmap.
	 */
	@Override
	public void handleMessage(Message msg) {
		//异步加载完成之后，通过Handler更新ImageView
		if (view instanceof ImageView && fileName.equals(view.getTag())) {
			// 判断循环利用
			if(task.bitmap==null && replaceDefault){
				task.bitmap=CommonUtil.loadAssetBitmap(task.owner.context,"img_bg.png");
			}
			ImageView iv=((ImageView)view);
			iv.setImageBitmap(task.bitmap);
			iv.setBackgroundDrawable(null);

			// This is the same bounds-only read of the "_pic" file as the cache-hit path in
			// BaseActivity.loadImage; the callback fires only when both sizes are non-zero.
			if(task.owner.imageCache!=null && optionsCallback!=null){
				BitmapFactory.Options options = new BitmapFactory.Options();    
				options.inJustDecodeBounds = true;
				String imgName= fileName.substring(fileName.lastIndexOf("/")+1);
				BitmapFactory.decodeFile(task.owner.imageCache.getDir()+imgName+"_pic", options);//大图的信息
				
				if(options.outHeight!=0 && options.outWidth!=0){
					optionsCallback.onOptionsReady(options);
				}
			}
		}
	}
}
