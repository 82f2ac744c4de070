/*
 * Holds the config fields, copied as strings from the config response by HttpHelper.
 */
package com.zaltaro.qsbk.data;

/**
 * 服务端参数配置，status为"2"时关闭
 */
public class AppConfig {
	public String type;
	public String status;
	public String timeInterval;
	public String frequency;
}
