/*
 * Shows incoming friend requests and group join applications as list rows, and lets the user
 * accept the ones still pending. getView recycles rows through a ViewHolder and passes each
 * InviteMessage to fill. fill looks up the sender in UserManager for the name and avatar, picks
 * the reason text, and shows either an accept button or a status label. Tapping accept runs
 * acceptInvitation, which calls the chat SDK on a background thread. Back on the UI thread it
 * marks the message AGREED, writes the status through InviteMessageDao and refreshes the list. The
 * context must be an Activity, because results come back through runOnUiThread.
 */
package com.dorvonia.gcwds.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.InviteMessage;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.db.InviteMessageDao;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.EaseMobLogic;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友请求消息adapter
 */
public class InviteMessageAdapter extends ArrayAdapter<InviteMessage> {

	public static final String TAG = "InviteMessageAdapter";
	private Context context;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor from ImageLoaderHelper's rounded options (argument 5) and
     * reused for every avatar, so binding a row never rebuilds display options.
     */
    private DisplayImageOptions options;

	public InviteMessageAdapter(Context context, int resource, List<InviteMessage> objects) {
		super(context, resource, objects);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderHelper.getInstance().getRoundedOptions(context, 5);
	}

    /**
     * Resolves strings through the stored context; acceptInvitation also calls it from its worker
     * thread.
     */
    private String getString(int resId){
        return context.getResources().getString(resId);
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only when the ListView offers no recycled view, and stores the holder as the
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_message,
					parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvReason = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.buttonAgree = (Button) convertView.findViewById(R.id.button_agree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        //获取当前消息并填充相关控件
		final InviteMessage message = getItem(position);
        // Exceptions from fill are logged and swallowed so that one bad message does not break the
        // list; that row then keeps whatever an earlier fill left on the recycled view.
        try {
            fill(message,holder);
        } catch (Exception e) {
            Console.printStackTrace(e);
        }

        return convertView;
	}

    private void fill(final InviteMessage message, final ViewHolder holder) throws Exception {
        // The sender is looked up by message.getFrom(); an unknown user or an empty field gives a
        // blank name and the default avatar.
        final User user = UserManager.getInstance().getUser(message.getFrom());
        if(user != null && !TextUtils.isEmpty(user.getDisplayName())){
            holder.tvName.setText(user.getDisplayName());
        } else {
            holder.tvName.setText("");
        }
        if(user != null && !TextUtils.isEmpty(user.getThumbUrl())){
            imageLoader.displayImage(user.getThumbUrl(),holder.ivAvatar,options);
        } else {
            // A recycled ImageView may still have a pending load for another row's URL, so that
            // task is cancelled first; otherwise it could later overwrite the default avatar.
            imageLoader.cancelDisplayTask(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.drawable.ic_default_avatar);
        }
        // The message's reason is shown as is and replaced only when empty: a friend request gets
        // request_to_add_you_as_a_friend, a group application gets apply_join_group followed by
        // the group name, e.g. name "Hikers" gives that prompt plus "Hikers".
        holder.tvReason.setText(message.getReason());
        if (TextUtils.isEmpty(message.getGroupId())) { // 不是邀请入群消息
            if (TextUtils.isEmpty(message.getReason()))
                holder.tvReason.setText(context.getResources().getString(R.string.request_to_add_you_as_a_friend));
        } else { // 邀请入群消息
            if (TextUtils.isEmpty(message.getReason())) {
                    holder.tvReason.setText(context.getResources().getString(R.string.apply_join_group) + message.getGroupName());
            }
        }

        // set click listener
        final InviteMessage.InviteMesageStatus status = message.getStatus();
        // The accept button appears only for an APPLYING message with getIsInviteFromMe() == 0; an
        // APPLYING message sent by this user falls to the else branch and shows has_applied. The
        // listener is set again on every fill, so a recycled button always acts on the current
        // message.
        if (InviteMessage.InviteMesageStatus.APPLYING == status && message.getIsInviteFromMe() == 0) { // 新申请与请求加好友，或者别人同意你加好友
            holder.tvState.setVisibility(View.GONE);
            holder.buttonAgree.setVisibility(View.VISIBLE);
            holder.buttonAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acceptInvitation(holder.tvState, message);
                }
            });
        } else { // 已经同意或拒绝或者等待对方通过或自己拒绝别人的请求
            holder.buttonAgree.setVisibility(View.GONE);
            holder.tvState.setVisibility(View.VISIBLE);
            // Only APPLYING, AGREED and REFUSED set the label text.
            if (InviteMessage.InviteMesageStatus.APPLYING ==  status) {
                holder.tvState.setText(context.getResources().getString(R.string.has_applied));
            } else if (InviteMessage.InviteMesageStatus.AGREED ==  status) {
                holder.tvState.setText(context.getResources().getString(R.string.has_added));
            } else if (InviteMessage.InviteMesageStatus.REFUSED ==  status) {
                holder.tvState.setText(context.getResources().getString(R.string.has_refused));
            }
        }
    }

    /**
     * 同意好友请求或者群申请
     */
	private void acceptInvitation(final TextView button, final InviteMessage message) {
	    // The dialog cannot be closed by touching outside it; both the success and the failure
	    // path dismiss it.
	    final ProgressDialog pd = new ProgressDialog(context);
	    pd.setMessage(getString(R.string.are_agree_with));
	    pd.setCanceledOnTouchOutside(false);
        pd.show();

		// The SDK calls run on a new thread; every UI change and the database write are posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					//同意邀请
                    if(message.getGroupId() == null){
                        EMChatManager.getInstance().acceptInvitation(message.getFrom());
                        EaseMobLogic.getInstance().sendTextMessage(message.getFrom(), getString(R.string.default_invited_prompt),null);
                    } else {
                        EMGroupManager.getInstance().acceptApplication(message.getFrom(), message.getGroupId());
                    }
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
                            pd.dismiss();
                            button.setText(getString(R.string.has_agreed));
                            message.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            // The status is stored as the enum ordinal in the "status" column of
                            // the row with message.getId(), so reordering the InviteMesageStatus
                            // constants would change what stored rows mean.
                            values.put("status", message.getStatus().ordinal());
                            InviteMessageDao messgeDao = InviteMessageDao.getInstance();
                            messgeDao.update(message.getId(),values);
                            // Re-runs fill for the visible rows; with status now AGREED it hides
                            // the button and shows the has_added label.
                            InviteMessageAdapter.this.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
                    // On any failure the status stays APPLYING and the database is not touched, so
                    // the accept button remains for another try.
                    Console.printStackTrace(e);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
                            pd.dismiss();
                            UserToast.show(getString(R.string.agree_with_failed));
						}
					});
				}
			}
		}).start();
	}

    //在这里使用ViewHolder的方式
	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvReason;
		Button buttonAgree;
		TextView tvState;
	}

}
