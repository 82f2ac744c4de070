/*
 * Writes UTF-8 text into the app's private files directory and logs, but does not rethrow, any IO
 * error.
 */
package com.zaltaro.qsbk.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * 写入应用私有目录下的文件
	 */
	public static void write(Context context,String name,String text){
		try {
			// The name is appended to the directory with no separator, so it must begin with "/".
			// For example, "/a.txt" gives files/a.txt.
			FileOutputStream out=new FileOutputStream(context.getFilesDir()+name);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtil.error("FileUtil.write() "+e);
		}
	}
}
