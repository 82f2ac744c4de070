/*
 * Runs a GET or POST on a new thread and converts the text reply according to answer: 2 gives an
 * AppConfig, 3 gives an AdData, and anything else gives the raw text. The result is then posted to
 * the main looper. Any exception, including HTTP, JSON or parse errors, is logged and becomes null
 * for answer 1 or a RequestError otherwise. download copies a URL to a file and removes the
 * partial file when the copy fails.
 */
package com.zaltaro.qsbk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltaro.qsbk.util.CommonUtil;
import com.zaltaro.qsbk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpHelper {
	/**
	 * 在后台线程请求，回到主线程回调
	 * @param method 1为POST，0为GET
	 * @param answer 回调得到的结果：1为返回的文本，失败为null；2为AppConfig，3为AdData，失败为RequestError
	 */
	public static void request(final Context context,final int method,final int answer,final String url,
			final HashMap params,final RequestCallback callback){
		// The handler is bound to the main looper, so the callback runs on the main thread
		// whichever thread called request.
		final Handler handler=new Handler(Looper.getMainLooper());
		new Thread(){
			@Override
			public void run() {
				Object result;
				try {
					String text=fetch(method, url, params);
					if(answer==2){
						JSONObject json=new JSONObject(text);
						AppConfig config=new AppConfig();
						config.type=json.optString("type");
						config.status=json.optString("status");
						config.timeInterval=json.optString("time_interval");
						config.frequency=json.optString("frequency");
						result=config;
					}else if(answer==3){
						result=new AdParser().parse(context, text);
					}else{
						result=text;
					}
				} catch (Exception e) {
					LogUtil.error("HttpHelper.request() "+url+" "+e);
					// Only answer 1 reports failure as null; answers 2 and 3 must check for
					// RequestError with instanceof.
					result=answer==1 ? null : new RequestError(e.toString());
				}
				final Object data=result;
				handler.post(new Runnable(){
					@Override
					public void run() {
						callback.requestData(data);
					}
				});
			}
		}.start();
	}

	private static String fetch(int method,String url,HashMap params) throws IOException{
		// Keys are appended as they are and values are URL-encoded, in HashMap iteration order.
		// For example, {a=1, b="x y"} gives "a=1&b=x+y".
		StringBuffer query=new StringBuffer();
		if(params!=null){
			for(Object key:params.keySet()){
				query.append(query.length()>0 ? "&" : "").append(key).append("=")
					.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		// GET carries the parameters in the URL; POST sends them as the body below.
		if(method!=1 && query.length()>0){
			url+="?"+query;
		}
		HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
		if(method==1){
			conn.setDoOutput(true);
			// POST always writes a body, which is empty when there are no params.
			OutputStream out=conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws IOException for HTTP error statuses, and request catches it.
		return CommonUtil.read(conn.getInputStream());
	}

	/**
	 * 下载文件，失败时删除不完整的文件
	 */
	public static void download(String url,File file) throws IOException{
		try {
			// copy closes both streams. A failure deletes the incomplete file and rethrows, so the
			// caller's retry logic still sees the error.
			CommonUtil.copy(new URL(url).openStream(), new FileOutputStream(file));
		} catch (IOException e) {
			file.delete();
			throw e;
		}
	}
}
