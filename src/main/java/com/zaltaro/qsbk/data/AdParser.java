/*
 * Turns the ad-list JSON into AdData, with one Ad per array element in order. id and package are
 * required, so a missing one makes parse throw; every other field falls back to an empty string.
 */
package com.zaltaro.qsbk.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {
	/**
	 * 解析广告列表：{"ads":[{"id","name","icon","intro","package","appurl","bigpic"}],"size":n}
	 * @return AdData
	 */
	public Object parse(Context context,String text) throws JSONException{
		JSONObject json=new JSONObject(text);
		JSONArray array=json.getJSONArray("ads");
		AdData data=new AdData();
		data.ads=new Ad[array.length()];
		for(int i=0;i<array.length();i++){
			JSONObject item=array.getJSONObject(i);
			Ad ad=new Ad();
			// getString throws JSONException when "id" is absent, which aborts the whole list.
			ad.id=item.getString("id");
			ad.name=item.optString("name");
			ad.icon=item.optString("icon");
			ad.intro=item.optString("intro");
			ad.packageName=item.getString("package");
			ad.appUrl=item.optString("appurl");
			ad.bigPic=item.optString("bigpic");
			data.ads[i]=ad;
		}
		// When "size" is missing, the full array length is shown.
		data.size=json.optInt("size", data.ads.length);
		return data;
	}
}
