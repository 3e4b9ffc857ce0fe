package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.db.VideoList;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频列表adapter：封面、标题、时长
 */
public class VideoListAdapter extends CommonAdapter<VideoList> {

	public VideoListAdapter(Context context, List<VideoList> list) {
		super(context, list, R.layout.item_video_list);
	}

	@Override
	public void convert(ViewHolder holder, VideoList video, int position) {
		ImageLoader.getInstance().displayImage(video.getImage(),
				(ImageView) holder.getView(R.id.iv_icon),
				ImageLoaderHelper.getInstance().getDefaultOptions());
		holder.setText(R.id.tv_title, video.getTitle());
		// The duration is stored as whole seconds in text form; a missing or bad value shows nothing.
		try {
			holder.setText(R.id.tv_time, Utils.seondFormate(Integer.parseInt(video.getDuration())));
		} catch (Exception e) {
			holder.setText(R.id.tv_time, "");
			Console.printStackTrace(e);
		}
	}
}
