/*
 * Receives bounds-only decode options for a cached large picture, once both its width and height
 * are non-zero.
 */
package com.zaltaro.qsbk;

import android.graphics.BitmapFactory;

public interface BitmapOptionsCallback {
	public void onOptionsReady(BitmapFactory.Options options);
}
