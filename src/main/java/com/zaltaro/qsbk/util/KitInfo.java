package com.zaltaro.qsbk.util;

/**
 * Reports the kit version as a fixed string.
 */
public class KitInfo {
	public static String getVersion(){
		return "1.0";
	}
}
