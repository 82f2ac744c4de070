package com.zaltaro.qsbk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Caches the kit's own preference file in a static field loaded on first use, while get opens any
 * named file without caching it. Passing reload as true reopens the cached file, which is needed
 * when the context changes, as in tests.
 */
public class PrefsUtil {
	private static final String NAME="qsbk_kit";
	private static SharedPreferences prefs;

	/**
	 * 载入sdk自己的配置，reload为true时重新载入
	 */
	public static void init(Context context,boolean reload){
		// Once loaded, the cached file stays in use, whatever context is passed later, until
		// reload is requested.
		if(reload || prefs==null){
			prefs=context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
	}

	public static SharedPreferences getDefault(Context context){
		init(context, false);
		return prefs;
	}

	public static SharedPreferences get(Context context,String name){
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
