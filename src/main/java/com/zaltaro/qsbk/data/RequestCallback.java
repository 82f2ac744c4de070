package com.zaltaro.qsbk.data;

/**
 * Receives a HttpHelper.request result on the main thread.
 */
public interface RequestCallback {
	public void requestData(Object object);
}
