/*
 * A queued task: execute loads the image through the owner's cache, then sends an empty message to
 * its ImageHandler, which reads the bitmap field.
 */
package com.zaltaro.qsbk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaltaro.qsbk.image.ImageRequest;
import com.zaltaro.qsbk.image.ImageTask;

class ImageLoadTask extends ImageTask  {
    final BaseActivity owner;
	private final ImageRequest request;
    /**
     * Package-visible so that ImageHandler can read it or replace it with the default; it is null
     * when loading fails.
     */
    Bitmap bitmap=null;
	Handler handler;
	
	ImageLoadTask(BaseActivity owner, String name,final ImageRequest request,final View view,final String fileName,final boolean replaceDefault,BitmapOptionsCallback optionsCallback) {
            super(name);
            this.owner = owner;
            this.request = request;
            // The handler is built in the constructor, so it belongs to the constructing thread's
            // Looper, not the thread that runs execute.
            this.handler=new ImageHandler(this,view,fileName,replaceDefault,optionsCallback);
		}
        @Override
        public void execute() {
        	bitmap= owner.imageCache.load(request);
			handler.sendMessage(new Message());
        }
}
