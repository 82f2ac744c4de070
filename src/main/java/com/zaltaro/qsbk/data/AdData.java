/*
 * Holds a parsed ad list; the adapter shows min(size, ads.length) rows.
 */
package com.zaltaro.qsbk.data;

/**
 * 广告列表，size为展示的条数
 */
public class AdData {
	public Ad[] ads;
	public int size;
}
