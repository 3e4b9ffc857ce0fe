package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.db.Teach;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 音乐视频专辑列表adapter：封面、标题、简介
 */
public class VideoAdapter extends CommonAdapter<Teach> {

	public VideoAdapter(Context context, List<Teach> list) {
		super(context, list, R.layout.item_video);
	}

	@Override
	public void convert(ViewHolder holder, Teach teach, int position) {
		ImageLoader.getInstance().displayImage(teach.getImage(),
				(ImageView) holder.getView(R.id.iv_icon),
				ImageLoaderHelper.getInstance().getDefaultOptions());
		holder.setText(R.id.tv_title, teach.getTitle());
		holder.setText(R.id.tv_description, teach.getSummary());
	}
}
