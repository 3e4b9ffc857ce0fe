/*
 * Base adapter for a list view, backed by the caller's List, which is stored by reference. Its
 * count, items and ids come straight from that list, with the id equal to the position. The add,
 * remove and clear helpers log and swallow exceptions. None of them notifies the view, so callers
 * must call notifyDataSetChanged themselves.
 */
package com.dorvonia.gcwds.framework;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dorvonia.gcwds.debug.Console;

import java.util.List;

/**
 * 带List的Adapter基类
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public SuperAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(T t) {
		try {
			list.remove(t);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	public void remove(int location) {
		try {
			list.remove(location);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	public void clear() {
		try {
			list.clear();
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	public void add(T t) {
		// Null items are skipped rather than added.
		if (t != null) {
			try {
				list.add(t);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}

	}

	public void add(List<T> array) {
		// A null or empty list leaves the backing list unchanged.
		if (array != null && !array.isEmpty()) {
			try {
				list.addAll(array);
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
		}
	}
}
