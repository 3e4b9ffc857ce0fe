package com.dorvonia.gcwds.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 大图浏览: 从bundle_index开始逐页显示bundle_urls(网址或本地路径), 加载完成前以bundle_thumbnail占位.
 */
public class ImageActivity extends BaseActivity {
	public static final String TAG = "ImageActivity";

	public static final String BUNDLE_URLS = "bundle_urls";
	public static final String BUNDLE_INDEX = "bundle_index";
	public static final String BUNDLE_THUMBNAIL = "bundle_thumbnail";

	private ViewPager viewPager;
	private ArrayList<String> urls;
	private String thumbnail;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayListExtra(BUNDLE_URLS);
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		thumbnail = getIntent().getStringExtra(BUNDLE_THUMBNAIL);
		index = getIntent().getIntExtra(BUNDLE_INDEX, 0);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(index);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_image);
	}

	@Override
	public void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public void setListener() {

	}

	/** 本地路径转为图片加载器可识别的地址 */
	private static String toUri(String url) {
		return url.startsWith("/") ? "file://" + url : url;
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(ImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			final boolean[] loaded = new boolean[1];
			ImageLoader.getInstance().displayImage(toUri(urls.get(position)), imageView, ImageLoaderHelper.getInstance().getDefaultOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loaded[0] = true;
						}
					});
			// 缩略图只作为起始页的占位图, 大图已加载完成时不再显示
			if (position == index && !TextUtils.isEmpty(thumbnail)) {
				ImageLoader.getInstance().loadImage(toUri(thumbnail), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (!loaded[0]) {
							imageView.setImageBitmap(loadedImage);
						}
					}
				});
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
