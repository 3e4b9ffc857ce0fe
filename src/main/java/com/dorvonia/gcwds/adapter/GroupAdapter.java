package com.dorvonia.gcwds.adapter;

import android.content.Context;

import com.easemob.chat.EMGroup;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.view.ViewHolder;

import java.util.List;

/**
 * 群组列表adapter：群图标和群名称
 */
public class GroupAdapter extends CommonAdapter<EMGroup> {

	/**
	 * The list is kept, not copied, so clear/addAll on the caller's list followed by
	 * notifyDataSetChanged updates the rows.
	 */
	public GroupAdapter(Context context, List<EMGroup> list) {
		super(context, list, R.layout.item_group);
	}

	@Override
	public void convert(ViewHolder holder, EMGroup group, int position) {
		holder.setText(R.id.tv_name, group.getGroupName());
	}
}
