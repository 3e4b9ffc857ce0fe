/*
 * Shows a flat list of SelectItem rows as section headers and contact or group rows, with
 * checkboxes unless single mode is on, and tracks which ids the user checks. getView asks
 * getItemViewType for the row kind, reuses or inflates a row through getViewByType and initHolder,
 * then fillView writes the name and avatar. In checkbox mode each row's listener adds or removes
 * its id in selected and recomputes full. When full flips it redraws the list, so rows not yet
 * checked are locked once the quota is used up. The caller hears of each toggle through
 * OnSelectionChanged.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.select.SelectFactory;
import com.dorvonia.gcwds.adapter.select.SelectItem;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GroupedContactAdapter：负责显示分组之后的联系人和群组
 * 
 */
public class GroupedContactAdapter extends ArrayAdapter<SelectItem> {

	/**
	 * Ids given at construction; their rows show checked and locked, and they are never added to
	 * selected.
	 */
	private Set<String> defaultSelected = new HashSet<String>();
	private Set<String> selected = new HashSet<String>();
	/**
	 * Quota left for new picks after the defaults, e.g. maxSelect 5 with 2 default ids gives 3.
	 */
	private int maxSelectCount = 1;

	/**
	 * Indexed by the TYPE_ constants, so the order must stay header, pure, checkbox.
	 */
	private int[] views = new int[] { R.layout.item_contact_header, R.layout.item_contact_pure,
			R.layout.item_contact_checkbox };
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean singleMode = false;
	/**
	 * True once selected holds at least maxSelectCount ids; getView then locks every unchecked
	 * row.
	 */
	private boolean full;
	private OnSelectionChanged onSelectionChanged;

	public static final String TAG = "GroupedConversationAdapter";
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_ITEM_CHECKED = 2;

	public GroupedContactAdapter(Context context, int resource, ArrayList<SelectItem> objects, boolean singleMode, List<String> selected, int maxSelect,
			OnSelectionChanged onSelectionChanged) {
		super(context, resource, objects);
		this.singleMode = singleMode;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
		this.onSelectionChanged = onSelectionChanged;
		for (String userId : selected) {
			defaultSelected.add(userId);
		}
		// Duplicate ids collapse in the set, so only distinct defaults use up the quota; maxSelect
		// 1 with one default gives 0, and full starts true.
		maxSelectCount = maxSelect - this.defaultSelected.size();
		full = maxSelectCount <= 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder;
		// The list only hands back a row inflated for the same view type, so the tagged holder
		// fits it.
		if (convertView == null) {
			convertView = getViewByType(type);
			holder = new ViewHolder();
			initHolder(type, holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any failure while filling or binding is printed and swallowed, and the row is still
		// returned.
		try {
			SelectItem item = getItem(position);

			fillView(item, holder);

			// 设置有颜色的背景
			if (type != TYPE_HEADER && position < getCount() - 1 && getItemViewType(position + 1) != TYPE_HEADER) {
				holder.parent.setBackgroundResource(R.drawable.selector_listview_default);
			} else if (type != TYPE_HEADER) {
				holder.parent.setBackgroundResource(R.drawable.selector_listview_default);
			}

			// cbState is only looked up for TYPE_ITEM_CHECKED rows, so single mode never enters
			// here.
			if (TYPE_ITEM_CHECKED == type && holder.cbState != null) {// 需要处理checkbox
				final SelectItem conversation = getItem(position);
				final String username = conversation.id;
				// 默认选中的不能再反选
				if (defaultSelected.contains(username)) {
					holder.cbState.setEnabled(false);
					// Clearing the listener first keeps the setChecked below from firing a
					// listener left on a recycled checkbox.
					holder.cbState.setOnCheckedChangeListener(null);
					holder.cbState.setChecked(true);
					// category is rewritten on every bind: 3 for locked and checked, 2 for locked
					// and unchecked, 0 for free rows.
					conversation.category = 3; // 已经选中
				}
				// 已经足够且当前没有选中
				else if (full && !selected.contains(username)) {
					holder.cbState.setEnabled(false);
					holder.cbState.setOnCheckedChangeListener(null);
					holder.cbState.setChecked(false);
					conversation.category = 2; // 不可选
				}
				// 可选
				else {
					conversation.category = 0; // 未选中
					holder.cbState.setEnabled(true);
					holder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								selected.add(username);
							} else {
								selected.remove(username);
							}
							// Redraw only when full changes: with quota 3, the third check sets
							// full and the refresh locks the unchecked rows; unchecking one clears
							// it and unlocks them.
							if (full != maxSelectCount <= selected.size()) {
								full = maxSelectCount > selected.size() ? false : true;
								notifyDataSetChanged();
							}
							// The count leaves out the default ids.
							onSelectionChanged.onChange(selected.size(), position);
						}
					});
					holder.cbState.setChecked(selected.contains(username));
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		return convertView;
	}

	private void fillView(SelectItem item, ViewHolder holder) {
		holder.tvName.setText(item.name);
		// Headers keep only their text; group items get a fixed icon, and other items load
		// thumbUrl asynchronously with rounded options.
		if (SelectFactory.isGroup(item.type))
			holder.ivAvatar.setImageResource(R.drawable.ic_group_tag);
		else if (!SelectFactory.isHeader(item.type))
			imageLoader.displayImage(item.thumbUrl, holder.ivAvatar, options);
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
			// A header layout is itself the TextView, so ivAvatar and parent stay null; getView
			// touches parent only for non-header rows.
			holder.tvName = (TextView) convertView;
		} else {
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			if (type == TYPE_ITEM_CHECKED)
				holder.cbState = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.parent = convertView;
		}
	}

	private View getViewByType(int type) {
		return View.inflate(getContext(), views[type], null);
	}

	class ViewHolder {
		TextView tvName;// 分类标签与用户名
		ImageView ivAvatar;
		CheckBox cbState;
		View parent;
	}

	@Override
	public int getItemViewType(int position) {
		SelectItem object = getItem(position);
		// 如果是tag
		if (SelectFactory.isHeader(object.type)) {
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
		// Returns the live set, so changes made by a caller change the adapter's state; default
		// ids are not in it.
		return selected;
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
