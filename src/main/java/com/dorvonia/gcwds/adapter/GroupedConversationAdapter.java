/*
 * Shows a mixed list where String entries become section headers and EMConversation entries become
 * group or one-to-one chat rows, with checkboxes unless single mode is on. getView takes the row
 * kind from getItemViewType, reuses or inflates a row, then fillViewByType resolves the name and
 * avatar from the group manager or UserManager. selected starts with the preset ids, so maxCount
 * caps the total including them. Each toggle updates selected, recomputes full and refreshes the
 * list when full flips, then reports the new count. getSelected hands out a read-only view.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GroupedConversationAdapter：负责显示分组之后的conversation
 * 
 */
public class GroupedConversationAdapter extends ArrayAdapter<Object> {

	/**
	 * Preset ids; their rows show checked and disabled, and they stay in selected.
	 */
	private Set<String> defaultSelected;
	private Set<String> selected;
	/**
	 * Cap on the size of selected, with preset ids counted.
	 */
	private int maxCount = 1;

	/**
	 * Indexed by the TYPE_ constants, so the order must stay header, pure, checkbox.
	 */
	private static final int[] views = new int[] { R.layout.item_contact_header,R.layout.item_contact_pure,
			R.layout.item_contact_checkbox };
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean singleMode = false;
	private boolean full;
	private OnSelectionChanged onSelectionChanged;

	public static final String TAG = "GroupedConversationAdapter";

	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_ITEM_CHECKED = 2;

	public GroupedConversationAdapter(Context context, int resource, List<Object> objects, boolean singleMode,List<String> selected, int maxCount, 
			OnSelectionChanged onSelectionChanged) {
		super(context, resource, objects);
		this.singleMode = singleMode;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderHelper.getInstance().getDefaultAvatarOptions();
		this.onSelectionChanged = onSelectionChanged;
		this.defaultSelected = new HashSet<String>();
		for (String userId : selected) {
			this.defaultSelected.add(userId);
		}
		this.selected = new HashSet<String>();
		this.selected.addAll(this.defaultSelected);
		this.maxCount = maxCount;
		// E.g. maxCount 3 with two presets: selected has 2 and full is false; with three presets
		// full starts true and every other row is locked.
		full = maxCount > this.selected.size() ? false : true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = getViewByType(type);
			holder = new ViewHolder();
			initHolder(type, holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object object = getItem(position);

		fillViewByType(type, object, holder);

		// cbState exists only in checkbox rows, which are used only when singleMode is false.
		if (TYPE_ITEM_CHECKED == type && holder.cbState != null) {// 需要处理checkbox
			final EMConversation conversation = (EMConversation) getItem(position);
			final String username = conversation.getUserName();
			// 复用的控件可能还挂着上一行的监听，先移除
			holder.cbState.setOnCheckedChangeListener(null);
			// 默认选中的不能再反选
			if (defaultSelected.contains(username)) {
				holder.cbState.setChecked(true);
				holder.cbState.setEnabled(false);
			}
			// 已经足够且当前没有选中
			else if (full && !selected.contains(username)) {
				holder.cbState.setEnabled(false);
				// selected never contains username in this branch, so the box always ends
				// unchecked.
				holder.cbState.setChecked(selected.contains(username));
			}
			// 可选
			else {
				holder.cbState.setEnabled(true);
				// The state is set before the new listener is attached, so binding a row is not
				// counted as a user toggle.
				holder.cbState.setChecked(selected.contains(username));
				holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							selected.add(username);
						} else {
							selected.remove(username);
						}
						// Refresh only when full flips: with maxCount 3, going from 2 to 3 ids
						// sets full and the redraw locks every unchecked row.
						if (full != maxCount <= selected.size()) {
							full = maxCount > selected.size() ? false : true;
							notifyDataSetChanged();
						}
						// The count includes the preset ids.
						onSelectionChanged.onChange(selected.size(), position);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * 根据不同的类型渲染数据，因为已经初始化控件，所以直接填入数据就可以了。
	 * 
	 * @param type
	 * @param object
	 * @param holder
	 */
	private void fillViewByType(int type, Object object, ViewHolder holder) {
		if (type == TYPE_HEADER) {
			// Header items are the String entries themselves.
			holder.tvName.setText((String) object);
		} else {
			EMConversation conversation = (EMConversation) object;
			if (conversation.isGroup()) {// 是群聊
				String groupId = conversation.getUserName();
				// Group rows take their name from the group found for the conversation id and show
				// a fixed icon with no image loading.
				EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
				holder.tvName.setText(group.getGroupName());
				holder.ivAvatar.setImageResource(R.drawable.ic_group_tag);
			} else {// 单聊
				String userId = conversation.getUserName();
				User user = UserManager.getInstance().getUser(userId, false);
				if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
					holder.tvName.setText(user.getDisplayName());
					imageLoader.displayImage(user.getThumbUrl(), holder.ivAvatar, options);
				} else {
					holder.tvName.setText("");
					imageLoader.cancelDisplayTask(holder.ivAvatar);
					holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
				}
			}
		}
	}

	/**
	 * 初始化ViewHolder的控件
	 * 
	 * @param type
	 * @param holder
	 * @param convertView
	 */
	private void initHolder(int type, ViewHolder holder, View convertView) {
		if (type == TYPE_HEADER) {
			// A header layout is itself the TextView, so there is nothing to look up.
			holder.tvName = (TextView) convertView;
		} else {
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			if (type == TYPE_ITEM_CHECKED)
				holder.cbState = (CheckBox) convertView.findViewById(R.id.checkbox);
		}
	}

	private View getViewByType(int type) {
		return View.inflate(getContext(), views[type], null);
	}

	class ViewHolder {
		TextView tvName;// 分类标签与用户名
		ImageView ivAvatar;
		CheckBox cbState;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);
		// 如果是tag
		if (object instanceof String) {
			return TYPE_HEADER;
		} else {
			if (singleMode) {
				return TYPE_ITEM;
			} else {
				return TYPE_ITEM_CHECKED;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the length of views, since each TYPE_ constant indexes it.
		return 3;
	}

	/**
	 * 获取已经选中的
	 * 
	 * @return
	 */
	public Set<String> getSelected() {
		// A read-only view backed by the live set: it shows later toggles, but callers cannot
		// change it.
		return Collections.unmodifiableSet(selected);
	}

	/**
	 * 处理勾选时
	 * 
	 */
	public interface OnSelectionChanged {
		/**
		 * 通知发生选中或者取消
		 * 
		 * @param count
		 * @param position
		 */
		public void onChange(int count, int position);
	}
}
