package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.ConversationManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.SmileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 会话列表adapter
 * <p>头像、名称、最后一条消息、时间和未读数；sort 把置顶的会话排在前面，其余按最后消息时间从新到旧</p>
 */
public class ConversationAdapter extends ArrayAdapter<EMConversation> {

	public static final String TAG = "ConversationAdapter";
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The list is kept, not copied, so the caller's clear/addAll followed by notifyDataSetChanged
	 * updates the rows. Rows use item_conversation whatever resource is passed.
	 */
	public ConversationAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			fill(getItem(position), holder);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return convertView;
	}

	/**
	 * Every field is set on every bind, so a recycled row keeps nothing from its previous
	 * conversation.
	 */
	private void fill(EMConversation conversation, ViewHolder holder) {
		String name = conversation.getUserName();
		if (conversation.isGroup()) {
			EMGroup group = ConversationManager.getInstance().getGroup(name);
			holder.tvName.setText(group != null ? group.getGroupName() : name);
			imageLoader.cancelDisplayTask(holder.ivAvatar);
			holder.ivAvatar.setImageResource(R.drawable.ic_group_tag);
		} else {
			User user = UserManager.getInstance().getUser(name);
			if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
				holder.tvName.setText(user.getDisplayName());
			} else {
				holder.tvName.setText(name);
			}
			if (user != null && !TextUtils.isEmpty(user.getThumbUrl())) {
				imageLoader.displayImage(user.getThumbUrl(), holder.ivAvatar, options);
			} else {
				imageLoader.cancelDisplayTask(holder.ivAvatar);
				holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
			}
		}

		// 未读数，超过99显示99+
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.tvUnread.setVisibility(View.VISIBLE);
		} else {
			holder.tvUnread.setVisibility(View.GONE);
		}

		EMMessage last = conversation.getLastMessage();
		if (last != null) {
			holder.tvMessage.setText(getDigest(last));
			holder.tvTime.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		} else {
			holder.tvMessage.setText("");
			holder.tvTime.setText("");
		}
	}

	/**
	 * 最后一条消息的摘要：文字消息显示内容（含表情），其他类型显示类型名
	 */
	private CharSequence getDigest(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			return SmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage());
		case IMAGE:
			return context.getString(R.string.picture);
		case VOICE:
			return context.getString(R.string.voice);
		case VIDEO:
			return context.getString(R.string.video);
		case LOCATION:
			return context.getString(R.string.location);
		case FILE:
			return context.getString(R.string.file);
		default:
			return "";
		}
	}

	/**
	 * 重新排序：置顶的在前，同一部分内最后消息时间新的在前
	 */
	public void sort(List<EMConversation> list) {
		final ConversationManager manager = ConversationManager.getInstance();
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				boolean isTop1 = manager.isTop(lhs);
				boolean isTop2 = manager.isTop(rhs);
				if (isTop1 != isTop2) {
					return isTop1 ? -1 : 1;
				}
				return manager.isLast(lhs, rhs);
			}
		});
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvMessage;
		TextView tvTime;
		TextView tvUnread;
	}
}
