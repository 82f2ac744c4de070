/*
 * Holds one ad's fields, filled by AdParser or by InstallDatabase.findAd.
 */
package com.zaltaro.qsbk.data;

public class Ad {
	public String id;
	public String name;
	public String icon;
	public String intro;
	public String packageName;
	public String appUrl;
	public String bigPic;
}
