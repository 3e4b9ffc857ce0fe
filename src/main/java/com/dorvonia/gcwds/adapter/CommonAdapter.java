package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonia.gcwds.framework.DorvoniaAdapter;
import com.dorvonia.gcwds.view.ViewHolder;

import java.util.List;

/**
 * 通用适配器：每行由 layoutId 填充一次，视图缓存在 {@link ViewHolder} 中，子类只需实现 convert。
 */
public abstract class CommonAdapter<T> extends DorvoniaAdapter<T> {
	// 每行的布局
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		super(context, datas);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 追加一批数据（不通知列表刷新）
	 */
	public void addItem(List<T> items) {
		add(items);
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
