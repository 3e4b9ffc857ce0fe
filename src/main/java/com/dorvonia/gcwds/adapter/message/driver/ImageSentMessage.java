/*
 * Renders a sent image message row and drives its upload. fillView shows the local file, then
 * branches on message status. SUCCESS and FAIL only set the progress and failure views; an
 * in-progress message gets a 500 ms Timer, keyed by message id in timers, that copies
 * message.progress into the row; any other status starts the send through sendPictureMessage. The
 * progress bar's tag is set to the message id on every bind, which lets the timer tell whether its
 * captured holder still shows that message after the list view recycles rows.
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
import com.easemob.chat.ImageMessageBody;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ContextMenuActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.util.ImageUtils;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ImageSentMessage extends MessageItem {

	/**
	 * Passed as remoteDir when the local file is absent.
	 */
	public static final String IMAGE_DIR = "chat/image/";

	/**
	 * Maps each message id to its polling Timer. An existing entry stops fillView from starting a
	 * second timer for the same message.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();

	/**
	 * Sent pictures are cached in memory only, not on disk, and ic_default_image is shown if
	 * loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(false)
			.showImageOnFail(R.drawable.ic_default_image).build();

	public ImageSentMessage(MessageFactory factory) {
		super(factory);
	}

	@Override
	public int loadContentView() {
		return R.layout.row_picture_sent;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		ImageViewHolder holder = new ImageViewHolder();
		holder.iv_avatar = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		holder.tv_timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		holder.iv_status = (ImageView) convertView.findViewById(R.id.msg_status);
		holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
		holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
		holder.picture = (ImageView) convertView
				.findViewById(R.id.iv_sendPicture);
		holder.progress = (TextView) convertView.findViewById(R.id.percentage);
		holder.progress_bar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		return holder;
	}

	@Override
	public void fillView(final ViewHolder holder, final EMMessage message, final int position) {
		final ImageViewHolder imageHolder = (ImageViewHolder)holder;
		
			// The progress bar carries the id of the message the row shows as its tag.
			imageHolder.progress_bar.setTag(message.getMsgId());
		
		imageHolder.picture.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				getContext().startActivityForResult(
						new Intent(getContext(),
								ContextMenuActivity.class).putExtra("position",
								position).putExtra(ContextMenuActivity.BUNDLE_TYPE, ContextMenuActivity.MENU_MESSAGE_IMAGE),
						ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		String filePath = imgBody.getLocalUrl();
		// When the local file exists, no remote directory is passed; otherwise IMAGE_DIR is
		// passed.
		if (filePath != null && new File(filePath).exists()) {
			showImageView(ImageUtils.getThumbnailImagePath(filePath),
					imageHolder.picture, filePath, null, message);
		} else {
			showImageView(ImageUtils.getThumbnailImagePath(filePath),
					imageHolder.picture, filePath, IMAGE_DIR, message);
		}

		// SUCCESS and FAIL only set visibility, and INPROGRESS polls. The default branch covers
		// every other status and starts a send on the bind that sees such a status.
		switch (message.status) {
		case SUCCESS:
			imageHolder.progress_bar.setVisibility(View.GONE);
			imageHolder.progress.setVisibility(View.GONE);
			imageHolder.iv_status.setVisibility(View.GONE);
			break;
		case FAIL:
			imageHolder.progress_bar.setVisibility(View.GONE);
			imageHolder.progress.setVisibility(View.GONE);
			imageHolder.iv_status.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			imageHolder.iv_status.setVisibility(View.GONE);
			imageHolder.progress_bar.setVisibility(View.VISIBLE);
			imageHolder.progress.setVisibility(View.VISIBLE);
			// A message that already has a timer keeps it; a rebound row is handled by the tag
			// check inside that timer.
			if (timers.containsKey(message.getMsgId()))
				break;
			// set a timer
			final Timer timer = new Timer();
			timers.put(message.getMsgId(), timer);
			// The task runs at once and then every 500 ms on the Timer's own thread, so every view
			// update is posted to the UI thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The holder now shows a different message. The timer stops and the
							// list refreshes only once this message has finished; while it is
							// still in progress, this tick is skipped.
							if (!message.getMsgId().equals(imageHolder.progress_bar.getTag())) {
								if (message.status == EMMessage.Status.SUCCESS
										|| message.status == EMMessage.Status.FAIL) {
									timer.cancel();
									notifyDataSetChanged();
								}
								return;
							}
							imageHolder.progress_bar.setVisibility(View.VISIBLE);
							imageHolder.progress.setVisibility(View.VISIBLE);
							// message.progress is shown as a percentage, so 64 becomes "64%".
							imageHolder.progress.setText(message.progress
									+ "%");
							// On success the timer hides the progress views and cancels itself. On
							// failure it also shows the status icon and a toast before cancelling.
							if (message.status == EMMessage.Status.SUCCESS) {
								imageHolder.progress_bar
										.setVisibility(View.GONE);
								imageHolder.progress
										.setVisibility(View.GONE);
								timer.cancel();
							} else if (message.status == EMMessage.Status.FAIL) {
								imageHolder.progress_bar
										.setVisibility(View.GONE);
								imageHolder.progress
										.setVisibility(View.GONE);
								imageHolder.iv_status.setVisibility(View.VISIBLE);
								UserToast.show(getContext().getString(R.string.send_fail)
										+ getContext().getString(R.string.check_network_or_try_again_later));
								timer.cancel();
							}
						}
					});

				}
			}, 0, 500);
			break;
		default:
			sendPictureMessage(message, imageHolder);
		}		
	}
	
	class ImageViewHolder extends ViewHolder{
		ImageView picture;
		TextView progress;
		ProgressBar progress_bar;
	}

	private void sendPictureMessage(final EMMessage message,
			final ImageViewHolder holder) {
		try {
			
			// The row is reset to the 0% sending state before the SDK call, because the callbacks
			// only adjust it afterwards.
			holder.iv_status.setVisibility(View.GONE);
			holder.progress_bar.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			
			holder.progress.setText("0%");
			// The callbacks capture this holder and post every change to the UI thread. onSuccess
			// hides the progress views, onError also shows the status icon and a toast, and
			// onProgress writes the percentage.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					getContext().runOnUiThread(new Runnable() {
						public void run() {
							// send success
							holder.progress_bar.setVisibility(View.GONE);
							holder.progress.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onError(int code, String error) {

					getContext().runOnUiThread(new Runnable() {
						public void run() {
							holder.progress_bar.setVisibility(View.GONE);
							holder.progress.setVisibility(View.GONE);
							holder.iv_status.setVisibility(View.VISIBLE);
							UserToast.show(getContext().getString(R.string.send_fail)
									+ getContext().getString(R.string.check_network_or_try_again_later));
						}
					});
				}

				@Override
				public void onProgress(final int progress, String status) {
					getContext().runOnUiThread(new Runnable() {
						public void run() {
							holder.progress.setText(progress + "%");
						}
					});
				}
			});

		} catch (Exception e) {
			// An exception thrown by sendMessage itself is only printed, which leaves the row in
			// the 0% sending state.
			e.printStackTrace();
		}

	}

	private boolean showImageView(String thumbernailPath, ImageView iv,
			String localFullSizePath, String remoteDir, final EMMessage message) {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A read ack is sent only for a received, not yet acked message outside group
				// chats and chat rooms. The viewer opens afterwards either way.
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

		// Both sides are capped at 40% of the screen width, for example 432 px on a 1080 px
		// screen.
		int max = (int) (Utils.getScreenWidth(getContext())*40.0/100.0);
    	iv.setMaxHeight(max);  
    	iv.setMaxWidth(max);   
		iv.setClickable(true);
		iv.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage("file://"+localFullSizePath, iv, options);
		return true;
	}
}
