package com.dorvonia.gcwds.adapter;

import android.content.Context;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.view.ViewHolder;

import java.util.List;

/**
 * 热搜关键词adapter
 */
public class HotSearchAdapter extends CommonAdapter<String> {

	public HotSearchAdapter(Context context, List<String> list) {
		super(context, list, R.layout.item_hot_search);
	}

	@Override
	public void convert(ViewHolder holder, String keyword, int position) {
		holder.setText(R.id.tv_name, keyword);
	}
}
