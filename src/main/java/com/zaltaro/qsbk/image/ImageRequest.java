package com.zaltaro.qsbk.image;

/**
 * Pairs an image URL with a time value; ImageCache keys its bitmaps by url alone.
 */
public class ImageRequest {
	public final String url;
	public final long time;

	public ImageRequest(String url,long time){
		this.url=url;
		this.time=time;
	}
}
