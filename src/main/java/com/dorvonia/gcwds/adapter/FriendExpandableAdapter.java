/*
 * Sorts phone contacts into three fixed sections (contacts to add, contacts to invite by SMS,
 * contacts already added) and shows them in an expandable list on the host activity. Contacts are
 * fed in through add(), which places each one in a section by looking at its tag: with no tag it
 * goes to invite; with a tag, the user's relation from UserManager picks add or friend. The group
 * and child views then read the same three ExpandableGroup instances through the shared list. Row
 * taps and the add button call back into the activity (send, toEdit) or start ProfileActivity, so
 * the adapter needs an AddPhoneContactActivity, not just any context.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.AddPhoneContactActivity;
import com.dorvonia.gcwds.activity.ProfileActivity;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.protocol.message.MobileUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {
    public static final String TAG = "FriendExpandableAdapter";

    /**
     * Section tags; getGroupView compares a group's tag against these to pick its title, so each
     * group must carry exactly one of them.
     */
    public static final String TYPE_ADD = "add";
    public static final String TYPE_INVITE = "invite";
    public static final String TYPE_FRIEND = "friend";

    private AddPhoneContactActivity activity;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Holds the three sections in display order (add, invite, friend), filled once in the
     * constructor; group positions index straight into this list.
     */
    private List<ExpandableGroup<AndroidContact>> list = new ArrayList<ExpandableGroup<AndroidContact>>();

    /**
     * The three sections are kept as fields as well as in the list, so add() can append to a
     * section without searching by tag.
     */
    private ExpandableGroup<AndroidContact> addGroup = new ExpandableGroup<AndroidContact>();
    private ExpandableGroup<AndroidContact> inviteGroup = new ExpandableGroup<AndroidContact>();
    private ExpandableGroup<AndroidContact> friendGroup = new ExpandableGroup<AndroidContact>();

    /**
     * Rounded avatar options are built once here and reused for every child row.
     */
    public FriendExpandableAdapter(AddPhoneContactActivity context) {
        this.activity = context;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);

        addGroup.setTag(TYPE_ADD);
        list.add(addGroup);
        inviteGroup.setTag(TYPE_INVITE);
        list.add(inviteGroup);
        friendGroup.setTag(TYPE_FRIEND);
        list.add(friendGroup);
    }

    /**
     * Appends and never clears, so calling this twice with the same contacts lists them twice. A
     * tag of null means the contact is unregistered; otherwise the tag must be a MobileUser or the
     * cast throws ClassCastException.
     */
    public void add(List<AndroidContact> list) {
        for (AndroidContact androidContact : list) {
            MobileUser mobileUser = (MobileUser) androidContact.getTag();
            if (mobileUser == null) {
                inviteGroup.add(androidContact);
            } else {
                UserManager userLogic = UserManager.getInstance();
                User user = userLogic.getUser(mobileUser.user_id);
                // A user missing from UserManager, or with relation "0" or "3", counts as addable;
                // any other relation counts as already added. getChildView repeats this same test
                // to style the button.
                if (user == null || "0".equals(user.relation) || "3".equals(user.relation)) {
                    addGroup.add(androidContact);
                } else {
                    friendGroup.add(androidContact);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions follow the fixed list order, so groupPosition 0 is always the add section, 1
        // invite, 2 friend.
        return list.get(groupPosition).getCount();
    }

    @Override
    public ExpandableGroup<AndroidContact> getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null rather than throwing when childPosition is out of range, because
        // ExpandableGroup.getItem catches the lookup failure.
        return list.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_contact_group, parent, false);
            convertView.setTag(groupHolder);
            groupHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        try {
            ExpandableGroup<AndroidContact> group = list.get(groupPosition);
            // Titles use the group's current size. For example, the add section with 4 contacts
            // formats add_or_invite_contact with 4 and the add string, while the friend section
            // uses added_friend with its count alone.
            if (TYPE_ADD.equals(group.getTag())) {
                String title = String.format(activity.getString(R.string.add_or_invite_contact),
                        group.getCount(), activity.getString(R.string.add));
                groupHolder.tvName.setText(title);
            } else if (TYPE_INVITE.equals(group.getTag())) {
                String title = String.format(activity.getString(R.string.add_or_invite_contact),
                        group.getCount(), activity.getString(R.string.invite));
                groupHolder.tvName.setText(title);
            } else {
                String title = String.format(activity.getString(R.string.added_friend),
                        group.getCount());
                groupHolder.tvName.setText(title);
            }
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_add_friend, parent, false);
            convertView.setTag(childHolder);
            childHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            childHolder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
            childHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            childHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        try {
            ExpandableGroup<AndroidContact> group = list.get(groupPosition);
            final AndroidContact contact = group.getItem(childPosition);
            final MobileUser mobileUser = (MobileUser) contact.getTag();
            // The whole row gets a fresh listener on every bind, so a recycled row never keeps the
            // previous contact's action.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the same tag that selected the layout below: with no MobileUser the
                    // tap sends an SMS invite to the contact's number, otherwise it opens that
                    // user's profile by user_id.
                    if (contact.getTag() == null) {
                        MobclickAgent.onEvent(activity, "sms_invite_friend");
                        activity.send(contact.getNumber());
                    } else {
                        Intent intent = new Intent(activity, ProfileActivity.class);
                        intent.putExtra("user_id", mobileUser.user_id);
                        activity.startActivity(intent);
                    }
                }
            });
            // Unregistered contact: shows the phone-book name and a fixed avatar, hides the
            // description, and styles the button as an SMS invite.
            if (mobileUser == null) {
                childHolder.tvName.setText(contact.getName());

                childHolder.ivAvatar.setVisibility(View.VISIBLE);
                // Cancels any image load still pending for this recycled ImageView, so a late
                // avatar cannot replace the placeholder drawable.
                imageLoader.cancelDisplayTask(childHolder.ivAvatar);
                childHolder.ivAvatar.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_not_register));

                childHolder.tvDescription.setVisibility(View.GONE);
                // The invite label is not clickable itself; taps fall through to the row listener,
                // which sends the invite.
                childHolder.tvAdd.setClickable(false);
                childHolder.tvAdd.setTextColor(Color.parseColor("#c91a0a"));
                childHolder.tvAdd.setBackgroundResource(R.drawable.selector_button_sms);
                childHolder.tvAdd.setText(activity.getString(R.string.sms_invite));
            } else {
                // Registered contact: the nickname goes on top and the phone-book name becomes the
                // description line.
                imageLoader.displayImage(mobileUser.thumb_url, childHolder.ivAvatar, options);
                childHolder.tvName.setText(mobileUser.nickname);

                childHolder.ivAvatar.setVisibility(View.VISIBLE);
                childHolder.tvDescription.setVisibility(View.VISIBLE);
                childHolder.tvDescription.setText(contact.getName());

                UserManager userLogic = UserManager.getInstance();
                User user = userLogic.getUser(mobileUser.user_id);
                // Same relation test as add(). Addable users get a clickable Add button that calls
                // activity.toEdit with their user id.
                if (user == null || "0".equals(user.relation) || "3".equals(user.relation)) {
                    childHolder.tvAdd.setClickable(true);
                    childHolder.tvAdd.setTextColor(Color.WHITE);
                    childHolder.tvAdd.setBackgroundResource(R.drawable.selector_button_agree);
                    childHolder.tvAdd.setText(activity.getString(R.string.add));
                    childHolder.tvAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(activity, "add_match_contact_friend");
                            activity.toEdit(mobileUser.user_id);
                        }
                    });
                } else {
                    // Already-added users get a plain, non-clickable "added" label with a
                    // transparent background.
                    childHolder.tvAdd.setClickable(false);
                    childHolder.tvAdd.setTextColor(Color.parseColor("#9c9c9c"));
                    childHolder.tvAdd.setBackgroundColor(Color.TRANSPARENT);
                    childHolder.tvAdd.setText(activity.getString(R.string.added));
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged, and the row is returned with whatever was set
            // up to that point.
            Console.printStackTrace(e);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        TextView tvName;
    }

    class ChildHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvDescription;
        TextView tvAdd;
    }

    /**
     * One phone-book entry. The tag is null for unregistered numbers and holds the matched
     * MobileUser for registered ones; the adapter uses the tag both to sort contacts into sections
     * and to style rows.
     */
    public static class AndroidContact implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String number;
        private Object tag;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "AndroidContact [name=" + name + ", number=" + number
                    + ", tag=" + tag + "]";
        }
    }

    /**
     * A titled, tagged list of items backing one expandable section; the adapter uses only the tag
     * and the item list.
     */
    public static class ExpandableGroup<T> {
        private String tag;
        private String title;
        private List<T> list = new ArrayList<T>();

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void add(T t) {
            list.add(t);
        }

        public void add(Collection<T> collection) {
            list.addAll(collection);
        }

        /**
         * Catches out-of-range and other lookup errors and returns null, so callers must handle a
         * null item.
         */
        public T getItem(int location) {
            T item = null;
            try {
                item = list.get(location);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            return item;
        }

        /**
         * Returns the internal list itself, so changes made through it change the section
         * directly.
         */
        public List<T> getList() {
            return list;
        }

        public int getCount() {
            return list.size();
        }

        public void clear() {
            list.clear();
        }
    }
}
