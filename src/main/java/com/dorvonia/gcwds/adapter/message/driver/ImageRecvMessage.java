/*
 * Renders a received image message row. fillView wires a long press to ContextMenuActivity and
 * shows the sender's name only outside one-to-one chats. It then branches on status: while the
 * body is still downloading, it shows a placeholder and hooks the body's download callback to
 * update a percentage; once the download is done, it hides the progress views and loads the remote
 * image. showImageView caps the image at 40% of the screen width and makes a tap send a read ack
 * for one-to-one messages before ImageUtils opens the viewer. The download callbacks end with
 * notifyDataSetChanged so the list redraws with the new status.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ContextMenuActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.ImageUtils;
import com.dorvonia.gcwds.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageRecvMessage extends MessageItem {

	/**
	 * Received pictures are cached both in memory and on disk, and ic_default_image is shown if
	 * loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true)
	.showImageOnFail(R.drawable.ic_default_image).build();

	public ImageRecvMessage(MessageFactory factory) {
		super(factory);
	}

	@Override
	public int loadContentView() {
		return R.layout.row_picture_recv;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		ImageViewHolder holder = new ImageViewHolder();
		holder.iv_avatar = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		holder.tv_timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userid);
		holder.picture = (ImageView) convertView
				.findViewById(R.id.iv_sendPicture);
		holder.progress = (TextView) convertView.findViewById(R.id.percentage);
		holder.progress_bar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		return holder;
	}

	@Override
	public void fillView(ViewHolder holder, final EMMessage message, final int position) {
		final ImageViewHolder imageHolder = (ImageViewHolder)holder;
		imageHolder.picture.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The row position and the image menu type travel with the intent, and the result
				// returns to the hosting activity under ChatActivity.REQUEST_CODE_CONTEXT_MENU.
				getContext().startActivityForResult(
						new Intent(getContext(),
								ContextMenuActivity.class).putExtra("position",
								position).putExtra(ContextMenuActivity.BUNDLE_TYPE, ContextMenuActivity.MENU_MESSAGE_IMAGE),
						ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		// One-to-one chat hides the name. In other chat types the name is shown only when
		// UserManager knows the sender.
		if(getChatType()== EMMessage.ChatType.Chat){
			imageHolder.tv_name.setVisibility(View.GONE);
		}else{
			User user = UserManager.getInstance().getUser(message.getFrom());
			if (user != null) {
				imageHolder.tv_name.setText(user.getDisplayName());
				imageHolder.tv_name.setVisibility(View.VISIBLE);
			} else {
				imageHolder.tv_name.setVisibility(View.GONE);
			}
		}

		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (EMMessage.Status.INPROGRESS == message.status) {
				// Cancelling any pending load stops an image bound earlier to this recycled
				// ImageView from landing over the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(imageHolder.picture);
				imageHolder.picture
				.setImageResource(R.drawable.ic_default_image);
				showDownloadImageProgress(message, imageHolder);
			} else {
				imageHolder.progress_bar.setVisibility(View.GONE);
				imageHolder.progress.setVisibility(View.GONE);
				ImageMessageBody imgBody = (ImageMessageBody) message
						.getBody();
				// Nothing is loaded until the body reports a local url. Display then goes through
				// the remote url.
				if (imgBody.getLocalUrl() != null) {
					String imagePath = ImageUtils
							.getImagePath(imgBody
									.getRemoteUrl());
					String thumbnailPath = ImageUtils
							.getThumbnailImagePath(imgBody
									.getThumbnailUrl());
					showImageView(thumbnailPath, imageHolder.picture,
							imagePath, imgBody
							.getRemoteUrl(), message);
				}
			}
		}
	}

	private void showDownloadImageProgress(final EMMessage message,
			final ViewHolder holder) {
		final ImageViewHolder imageHolder = (ImageViewHolder)holder;
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		if (imageHolder.progress_bar != null)
			imageHolder.progress_bar.setVisibility(View.VISIBLE);
		if (imageHolder.progress != null)
			imageHolder.progress.setVisibility(View.VISIBLE);
		// Each bind of a downloading row sets a new download callback on the body, so progress
		// updates reach the holder of the latest bind.
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				// SDK callbacks arrive off the UI thread, so each view change is posted with
				// runOnUiThread.
				getContext().runOnUiThread(new Runnable() {
					public void run() {
						if (EMMessage.Type.IMAGE == message.getType()) {
							imageHolder.progress_bar
							.setVisibility(View.GONE);
							imageHolder.progress
							.setVisibility(View.GONE);
						}

						// Refreshing the adapter makes fillView run again for this row with the
						// message's updated status.
						notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onError(int code, String message) {
				getContext().runOnUiThread(new Runnable() {
					public void run() {
						imageHolder.progress_bar
						.setVisibility(View.GONE);
						imageHolder.progress
						.setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (EMMessage.Type.IMAGE == message.getType()) {
					getContext().runOnUiThread(new Runnable() {
						public void run() {
							imageHolder.progress.setText(progress + "%");
						}
					});
				}

			}

		});

	}

	class ImageViewHolder extends ViewHolder{
		ImageView picture;
		TextView progress;
		ProgressBar progress_bar;
	}

	private boolean showImageView(String thumbernailPath, ImageView iv,
			String localFullSizePath, String remoteDir, final EMMessage message) {
		final String remote = remoteDir;
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A read ack is sent only for a received, not yet acked message outside group
				// chats and chat rooms, and isAcked then prevents a second ack. A failing ack is
				// only printed, and the viewer still opens.
				if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
						&& message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
					try {
						//设置已读标志
						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						message.isAcked = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ImageUtils.viewFromMessage(getContext(), getAdapter(), message);
			}
		};

		// Both bounds are 40% of the screen width: on a 1080 px screen, 1080 * 40 / 100 = 432 px.
		int max = (int) (Utils.getScreenWidth(getContext())*40.0/100.0);
    	iv.setMaxHeight(max);  
    	iv.setMaxWidth(max);   
		iv.setClickable(true);
		iv.setOnClickListener(listener);
		// The remote url is loaded with the cached options above.
		ImageLoader.getInstance().displayImage(remote, iv, options);
		return true;
	}
}
