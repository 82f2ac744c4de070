/*
 * Downloads images into the "img" subfolder of the cache directory and keeps the decoded bitmaps
 * in a map keyed by URL. getCached only looks in memory. load always downloads again, decodes the
 * file and stores the bitmap only when decoding succeeds. Map access is synchronized, but
 * downloads run outside the lock.
 */
package com.zaltaro.qsbk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltaro.qsbk.data.HttpHelper;
import com.zaltaro.qsbk.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 图片缓存：下载到getDir()，名为url最后一段加"_pic"，解码后保存在内存
 */
public class ImageCache {
	private final HashMap<String,Bitmap> bitmaps=new HashMap<String,Bitmap>();
	private final File dir;

	public ImageCache(Context context){
		dir=new File(context.getCacheDir(), "img");
		dir.mkdirs();
	}

	public synchronized Bitmap getCached(ImageRequest request){
		return bitmaps.get(request.url);
	}

	public Bitmap load(ImageRequest request){
		// The file name is the URL's last path segment plus "_pic". For example, ".../pic/2.png"
		// becomes "img/2.png_pic".
		File file=new File(getDir()+request.url.substring(request.url.lastIndexOf("/")+1)+"_pic");
		try {
			HttpHelper.download(request.url, file);
		} catch (IOException e) {
			LogUtil.error("ImageCache.load() "+request.url+" "+e);
			return null;
		}
		// decodeFile returns null for an unreadable image; nothing is cached, so a later load
		// tries again.
		Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
		if(bitmap!=null){
			synchronized(this){
				bitmaps.put(request.url, bitmap);
			}
		}
		return bitmap;
	}

	public String getDir(){
		return dir.getPath()+"/";
	}
}
