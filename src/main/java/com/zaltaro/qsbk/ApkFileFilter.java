/*
 * Accepts only entries that are not directories and whose names end in the lowercase suffix
 * ".apk", so "Game.APK" is rejected.
 */
package com.zaltaro.qsbk;

import java.io.File;
import java.io.FileFilter;

class ApkFileFilter implements FileFilter {
	final StartpopupsActivity activity;
	ApkFileFilter(final StartpopupsActivity activity){
		this.activity=activity;
	}

	@Override
	public boolean accept(File pathname) {
		//只接受以.apk结尾的文件
		return !pathname.isDirectory() && pathname.getName().matches("^.*?\\.(apk)$");
	}

	
}
