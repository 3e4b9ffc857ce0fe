/*
 * Generic list adapter base that holds the caller's list and context, answers count, item and id
 * straight from that list, and offers add and remove helpers that log and swallow exceptions
 * instead of throwing. Subclasses supply getView, and the list passed in must be non-null because
 * getCount reads its size directly.
 */
package com.dorvonia.gcwds.framework;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dorvonia.gcwds.debug.Console;

import java.util.List;

/**
 * @description 基础适配器
 * @operation 所有继承自{@link DorvoniaAdapter}的类需要实现{@link BaseAdapter#getView(int, View, ViewGroup)}
 *            方法，若在此方法内调用成员变量<b>context</b>，必须要先实例化，同样，{@link DorvoniaAdapter#list }
 *            列表也须先初始化，<b>size</b>为<b>list</b>的size。
 */
public abstract class DorvoniaAdapter<T> extends BaseAdapter {
	// 列表数据
	protected List<T> list;
	
	// 上下文
	protected Context context;

	public DorvoniaAdapter(Context context, List<T> list) {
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
		// The item id is the position itself, so ids shift when an earlier item is removed.
		return position;
	}
	
	public void remove(T t) {
		try {
			list.remove(t);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * Removes by index; an out-of-range index throws inside the list and is only logged.
	 */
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
	
	/**
	 * Null items are dropped without notice, so this method never adds a null to the list.
	 */
	public void add(T t) {
		if (t == null)
			return;
		
		try {
			list.add(t);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
	
	/**
	 * A null or empty batch returns early and leaves the list untouched.
	 */
	public void add(List<T> array) {
		if(array == null || array.isEmpty())
			return;
		
		try {
			list.addAll(array);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}
}
