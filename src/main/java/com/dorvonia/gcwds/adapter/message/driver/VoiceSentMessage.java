/*
 * Binds one sent voice message into a chat row. getViewHolder looks up the row's views once, and
 * fillView then fills them for each message it is given. fillView shows the clip length, sizes the
 * bubble by that length, and wires a tap to play the clip and a long press to open the message
 * menu. The static playMsgId and isPlaying fields on VoicePlayClickListener decide whether the row
 * shows the running animation or a still icon. One Handler per item is shared by every play
 * listener it creates.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DensityUtil;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ContextMenuActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.listener.VoicePlayClickListener;

public class VoiceSentMessage extends MessageItem{
	/**
	 * Bound to the thread that constructs this item; each VoicePlayClickListener built in fillView
	 * gets this same instance.
	 */
	Handler handler = new Handler();
	public VoiceSentMessage(MessageFactory factory) {
		super(factory);
	}

	@Override
	public int loadContentView() {
		return R.layout.row_voice_sent;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		// 设置控件
		VoiceViewHolder holder = new VoiceViewHolder();
		holder.iv_avatar = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		holder.tv_timestamp = (TextView) convertView
				.findViewById(R.id.timestamp);
		holder.iv_status = (ImageView) convertView
				.findViewById(R.id.msg_status);
		holder.tv_ack = (TextView) convertView
				.findViewById(R.id.tv_ack);
		holder.tv_delivered = (TextView) convertView
				.findViewById(R.id.tv_delivered);
		holder.pb_sending = (ProgressBar) convertView
				.findViewById(R.id.pb_sending);
		holder.playing = (ImageView) convertView
				.findViewById(R.id.iv_voice);
		holder.length = (TextView) convertView
				.findViewById(R.id.tv_length);
		holder.read_status = (ImageView) convertView
				.findViewById(R.id.iv_unread_voice);
		return holder;
	}

	@Override
	public void fillView(ViewHolder holder, EMMessage message, int position) {
		// The cast holds only for holders made by getViewHolder above.
		VoiceViewHolder voiceHolder = (VoiceViewHolder)holder;
		VoiceMessageBody voiceBody = (VoiceMessageBody) message
				.getBody();
		int len = voiceBody.getLength();
		// Length is shown in seconds with a trailing double quote, e.g. 12 becomes 12".
		voiceHolder.length.setText(len + "\"");
		// A new listener is set on every bind because rows are recycled, so it must capture the
		// message now shown, not the one the view last held.
		voiceHolder.playing.setOnClickListener(new VoicePlayClickListener(
				message, voiceHolder.playing, voiceHolder.read_status, getAdapter(), getContext(), getYouId(), handler, 
				factory.getListView()));
		voiceHolder.playing.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The list position goes back through the menu so the caller can find the message;
				// the result returns under REQUEST_CODE_CONTEXT_MENU.
				getContext().startActivityForResult(
						(new Intent(getContext(), ContextMenuActivity.class))
								.putExtra("position", position).putExtra(ContextMenuActivity.BUNDLE_TYPE,
										ContextMenuActivity.MENU_MESSAGE_VOICE), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		// 根据是否是播放消息来设置动画
		if (VoicePlayClickListener.playMsgId != null
				&& VoicePlayClickListener.playMsgId.equals(message
						.getMsgId()) && VoicePlayClickListener.isPlaying) {
			AnimationDrawable voiceAnimation;
			if (message.direct == EMMessage.Direct.RECEIVE) {
				voiceHolder.playing
						.setImageResource(R.anim.chat_voice_receive);
			} else {
				voiceHolder.playing
						.setImageResource(R.anim.chat_voice_send);
			}
			// The cast needs the R.anim resources set just above to be frame animations.
			voiceAnimation = (AnimationDrawable) voiceHolder.playing
					.getDrawable();
			voiceAnimation.start();
		} else {
			// A still frame replaces any animation a recycled row was showing.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				voiceHolder.playing.setImageResource(R.drawable.ic_chat_receive_voice_03);
			} else {
				voiceHolder.playing.setImageResource(R.drawable.ic_chat_send_voice_03);
			}
		}
		 ViewGroup.LayoutParams param = voiceHolder.playing.getLayoutParams();
		 // Bubble width is 80dp plus 3dp per second, capped at screen width minus 140dp; e.g. on a
		 // 360dp screen the cap is 220dp, so 10s gives 110dp and every clip of 47s or more gets
		 // 220dp.
		 param.width = Math.min(factory.getScreenWidth() - DensityUtil.dip2px(getContext(), 140), 
				 DensityUtil.dip2px(getContext(), 80 + len * 3));
	}

	class VoiceViewHolder extends ViewHolder {
		ImageView playing;
		TextView length;
		ImageView read_status;
	}
}
