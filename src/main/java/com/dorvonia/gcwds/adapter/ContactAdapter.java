package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友列表adapter
 * <p>头像和显示名；每组首字母的第一行显示字母标题，供快速索引条跳转</p>
 */
public class ContactAdapter extends CommonAdapter<User> {
	private DisplayImageOptions options;

	/**
	 * The list is kept, not copied, so the caller's list is what the rows show.
	 */
	public ContactAdapter(Context context, List<User> list) {
		super(context, list, R.layout.item_contact);
		options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
	}

	@Override
	public void convert(ViewHolder holder, User user, int position) {
		// 与上一行首字母不同时显示字母标题
		char header = user.getHeaderChar();
		if (position == 0 || getItem(position - 1).getHeaderChar() != header) {
			holder.setText(R.id.tv_index, String.valueOf(header));
			holder.setVisibility(R.id.tv_index, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.tv_index, View.GONE);
		}
		holder.setText(R.id.tv_name, user.getDisplayName());
		ImageLoader.getInstance().displayImage(user.getThumbUrl(),
				(ImageView) holder.getView(R.id.iv_avatar), options);
	}
}
