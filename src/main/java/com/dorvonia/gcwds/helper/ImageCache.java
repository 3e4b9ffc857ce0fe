/*
 * Saves bitmaps to, and decodes them from, the disk cache of the shared Universal Image Loader
 * instance, keyed by URL.
 */
package com.dorvonia.gcwds.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片缓存帮助类
 * 使用 UniversalImageLoader 框架进行缓存
 * 所有的数据都会缓存到磁盘
 */
public class ImageCache {
	public static Bitmap put(String url, Bitmap b) {
		try {
			ImageLoader.getInstance().getDiskCache().save(url, b);
		} catch (IOException e) {
			// A failed save makes put return null, so callers detect failure by the return value.
			b = null;
		}
		return b;
	}
	
	public static Bitmap get(String url) {
		Bitmap b = null;
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		
		// get returns null when nothing is cached for the URL or when the file cannot be decoded.
		if (file != null && file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				b = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return b;
	}
}
