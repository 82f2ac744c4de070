/*
 * Provides stream and file helpers and system lookups. read and copy move data in 4 KB chunks and
 * always close the streams they are given. The APK directory is the "apk" folder under the app's
 * external files; downloads are saved there and removed once the package is installed.
 */
package com.zaltaro.qsbk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtil {
	public static String readFile(String path) throws IOException{
		return read(new FileInputStream(path));
	}

	public static String read(InputStream in) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		copy(in, out);
		// The bytes are decoded as UTF-8 whatever the source encoding.
		return out.toString("UTF-8");
	}

	/**
	 * 复制输入流到输出流，完成后关闭两者
	 */
	public static void copy(InputStream in,OutputStream out) throws IOException{
		byte[] buffer=new byte[4096];
		try {
			for(int n;(n=in.read(buffer))!=-1;){
				out.write(buffer, 0, n);
			}
		} finally {
			// The streams are closed on success and on failure, so callers must not reuse either
			// stream.
			in.close();
			out.close();
		}
	}

	public static boolean isNetworkConnected(Context context){
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		NetworkInfo info=cm.getActiveNetworkInfo();
		return info!=null && info.isConnected();
	}

	public static Bitmap loadAssetBitmap(Context context,String name){
		try {
			InputStream in=context.getAssets().open(name);
			Bitmap bitmap=BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			LogUtil.error("CommonUtil.loadAssetBitmap() "+e);
			// A missing or unreadable asset yields null instead of an exception.
			return null;
		}
	}

	public static File getApkDir(Context context){
		// getExternalFilesDir returns null when external storage is unavailable.
		return context.getExternalFilesDir("apk");
	}

	/**
	 * 应用安装后删除它的安装包
	 */
	public static void onPackageInstalled(Context context,String packageName){
		// The delete result is not checked; a missing file simply does nothing.
		new File(getApkDir(context), packageName+".apk").delete();
	}
}
