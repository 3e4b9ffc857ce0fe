package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布动态的图片格子adapter
 * <p>已选的图片，末尾可带一个"添加"按钮格子</p>
 */
public class DynamicAdapter extends CommonAdapter<DynamicAdapter.ImageItem> {

	public DynamicAdapter(Context context, List<ImageItem> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, ImageItem item, int position) {
		ImageView ivImage = (ImageView) holder.getView(R.id.iv_icon);
		if (item.isButton()) {
			ImageLoader.getInstance().cancelDisplayTask(ivImage);
			ivImage.setImageResource(R.drawable.ic_add_photo);
		} else {
			ImageLoader.getInstance().displayImage("file://" + item.getPath(), ivImage,
					ImageLoaderHelper.getInstance().getDefaultOptions());
		}
	}

	/**
	 * 在末尾加上"添加"按钮格子
	 */
	public void addButton() {
		ImageItem item = new ImageItem();
		item.button = true;
		add(item);
	}

	/**
	 * 去掉"添加"按钮格子
	 */
	public void removeButton() {
		Iterator<ImageItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isButton()) {
				iterator.remove();
			}
		}
	}

	public void addItem(int index, ImageItem item) {
		list.add(index, item);
	}

	/**
	 * 已选图片的文件，按格子顺序，不含按钮
	 */
	public List<File> getFile() {
		List<File> files = new ArrayList<File>();
		for (ImageItem item : list) {
			if (!item.isButton()) {
				files.add(new File(item.getPath()));
			}
		}
		return files;
	}

	public static class ImageItem {
		private boolean button;
		private String path;

		public boolean isButton() {
			return button;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
