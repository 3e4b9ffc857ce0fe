/*
 * Lazily creates one process-wide Bootstrap whose construction performs app start-up once.
 * Construction restores the saved user, registers message, contact and connection listeners with
 * DorvoniaMananger, configures the shared ImageLoader and marks the chat SDK initialised. The
 * video download manager is created on a background thread after a 3 second delay, and analytics
 * is configured last. All of this runs in the private constructor, so the first getInstance call
 * does the work and later calls return the same object.
 */
package com.dorvonia.gcwds.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.easemob.chat.EMChat;
import com.dorvonia.gcwds.DorvoniaApplication;
import com.dorvonia.gcwds.framework.DorvoniaMananger;
import com.dorvonia.gcwds.listener.impl.bootstrap.ContactGlobalListener;
import com.dorvonia.gcwds.listener.impl.bootstrap.ContactNotificationListener;
import com.dorvonia.gcwds.listener.impl.bootstrap.MessageNotificationListener;
import com.dorvonia.gcwds.logic.VideoDownloadManager;
import com.dorvonia.lib.download.ConnectionGlobalListener;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Bootstrap {
	public static final String TAG = "Bootstrap";

	private static Bootstrap instance;

	private Bootstrap() {
		init();
	}

	/**
	 * Synchronized so that concurrent first calls can't both run init and register the listeners
	 * twice.
	 */
	public static synchronized Bootstrap getInstance() {
		if (null == instance) {
			instance = new Bootstrap();
		}
		return instance;
	}

	private void init() {
		// Loads the saved user first; CurrentUser.initialize does nothing on later calls once it
		// has succeeded.
		CurrentUser.initialize();

		DorvoniaMananger.getInstance().addMessageListener(
				new MessageNotificationListener(), 99);

		DorvoniaMananger.getInstance().addContactsListener(
				new ContactGlobalListener(), 1);
		DorvoniaMananger.getInstance().addContactsListener(
				new ContactNotificationListener(), 99);

		DorvoniaMananger.getInstance().addConnectionListener(
				new ConnectionGlobalListener(), 99);

		initializeImageLoaderConfig(DorvoniaApplication.getInstance());
		
		// Creates the download manager 3000 ms later on its own thread, which keeps that work off
		// the caller's thread; if the sleep is interrupted, this is logged and creation still
		// happens.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				VideoDownloadManager.getInstance();
			};
		}.start();

		// 设置初始化已经完成
		EMChat.getInstance().setAppInited();

		// Turns off the analytics SDK's automatic activity duration tracking and ties its debug
		// mode to Constant.DEBUG.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(DorvoniaApplication.getInstance());
		MobclickAgent.setDebugMode(Constant.DEBUG);
	}

	/**
	 * 初始化 imageloader
	 */
	public void initializeImageLoaderConfig(Context context) {
		// Image files go under gcwds/cache/image/ inside the directory StorageUtils picks for this
		// app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"gcwds/cache/image/");

		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and IN_SAMPLE_INT lets
		// decoding subsample by a whole-number factor; both cut bitmap memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// The memory cache holds up to 4 * 1024 * 1024 = 4,194,304 bytes and decoded images are
		// capped at 480x480. Only one size per image stays in memory, and LIFO serves the newest
		// request first. Downloads time out after 5000 ms to connect and 30000 ms to read.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 480)
				// 线程池内加载的数量
				.threadPoolSize(10)
				.threadPriority(5)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))// 缓存4M
				.memoryCacheSize(4 * 1024 * 1024).diskCacheSize(512 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000)); // connectTimeout
																	// (5 s),
																	// readTimeout
																	// (30 s)
																	// 超时时间

		// Disk cache in cacheDir, capped at 512 MB; if it cannot be opened the sized default is used.
		try {
			// 512L keeps the product in long arithmetic, 536,870,912 bytes. Any exception from
			// opening the cache is caught so start-up continues.
			config.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(),
					512L * 1024 * 1024));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

}
