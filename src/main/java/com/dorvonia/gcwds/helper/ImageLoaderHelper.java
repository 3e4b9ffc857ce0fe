package com.dorvonia.gcwds.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvonia.gcwds.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Configures the ImageLoader once and hands out the display options the screens share. The options
 * are built on first use and then reused.
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	private DisplayImageOptions defaultOptions;
	private DisplayImageOptions defaultAvatarOptions;
	private DisplayImageOptions interestOptions;

	private ImageLoaderHelper() {
	}

	public static synchronized ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	/**
	 * 初始化 imageloader. Must run before any ImageLoader.displayImage call.
	 */
	public void initializeConfig(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"gcwds/cache/image/");

		// RGB_565 uses 2 bytes per pixel instead of 4. IN_SAMPLE_INT downsamples by whole-number
		// factors.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// Decoded images for the memory cache are capped at 480x480, and the memory cache at 4 MB.
		// LIFO loads the most recently requested images first.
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
			config.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(),
					512L * 1024 * 1024));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Cached in memory and on disk; the default picture shows while loading, for an empty URL and
	 * on failure.
	 */
	private DisplayImageOptions.Builder builder(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
	}

	/**
	 * 图片 (covers, goods, articles)
	 */
	public synchronized DisplayImageOptions getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = builder(R.drawable.ic_default_image).build();
		}
		return defaultOptions;
	}

	/**
	 * 方形头像
	 */
	public synchronized DisplayImageOptions getDefaultAvatarOptions() {
		if (defaultAvatarOptions == null) {
			defaultAvatarOptions = builder(R.drawable.ic_default_avatar).build();
		}
		return defaultAvatarOptions;
	}

	/**
	 * 圆角头像, corners of radiusDp dp.
	 */
	public DisplayImageOptions getRoundedOptions(Context context, int radiusDp) {
		return builder(R.drawable.ic_default_avatar)
				.displayer(new RoundedBitmapDisplayer(UnitHelper.dip2px(context, radiusDp)))
				.build();
	}

	/**
	 * 聊天界面的圆角头像, corners of radiusDp dp.
	 */
	public DisplayImageOptions getChatRoundedOptions(Context context, int radiusDp) {
		return builder(R.drawable.ic_default_chat_avatar)
				.displayer(new RoundedBitmapDisplayer(UnitHelper.dip2px(context, radiusDp)))
				.build();
	}

	/**
	 * 兴趣频道的封面
	 */
	public synchronized DisplayImageOptions getInterestOptions() {
		if (interestOptions == null) {
			interestOptions = builder(R.drawable.ic_topic_default).build();
		}
		return interestOptions;
	}
}
