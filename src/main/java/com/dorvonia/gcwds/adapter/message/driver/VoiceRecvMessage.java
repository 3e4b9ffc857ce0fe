/*
 * Builds the chat row for a voice message. It shows the length, sizes the bubble by the length,
 * plays the clip on tap through VoicePlayClickListener, and opens a context menu on long press.
 * VoicePlayClickListener's static isPlaying and playMsgId are shared playback state, read here to
 * restart the animation on the row that is playing. fillView also checks message direction to
 * choose the idle icon and to manage the unread marker.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class VoiceRecvMessage extends MessageItem {

	/**
	 * new Handler() binds to the Looper of the thread that creates this item. Every
	 * VoicePlayClickListener made in fillView receives this same handler.
	 */
	Handler handler = new Handler();

	public VoiceRecvMessage(MessageFactory factory) {
		super(factory);
	}

	@Override
	public int loadContentView() {
		return R.layout.row_voice_recv;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		VoiceViewHolder holder = new VoiceViewHolder();
		holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userid);
		holder.image = (ImageView) convertView.findViewById(R.id.iv_voice);
		holder.length = (TextView) convertView.findViewById(R.id.tv_length);
		holder.read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
		return holder;
	}

	@Override
	public void fillView(ViewHolder holder, EMMessage message, final int position) {
		VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();

		// The length is shown followed by a double quote, so a length of 7 displays as 7".
		voiceHolder.length.setText(voiceBody.getLength() + "\"");


		// Each fill creates a new play listener. It is given the message, the icon and unread
		// views, the adapter, the context, getYouId(), the shared handler and the factory's list
		// view.
		voiceHolder.image.setOnClickListener(new VoicePlayClickListener(message, voiceHolder.image, voiceHolder.read_status, this.getAdapter(), this.getContext(),this.getYouId(), handler, factory.getListView()));
		voiceHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				getContext().startActivityForResult(
						(new Intent(getContext(), ContextMenuActivity.class)).putExtra(
								"position", position).putExtra(ContextMenuActivity.BUNDLE_TYPE,
								ContextMenuActivity.MENU_MESSAGE_VOICE), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		// Both checks are needed: isPlaying alone would animate every voice row, not only the one
		// whose id matches playMsgId.
		if (VoicePlayClickListener.isPlaying && message.getMsgId().equals(VoicePlayClickListener.playMsgId)) {
			// 正在播放的这条：重绘时继续动画
			voiceHolder.image.setImageResource(R.anim.chat_voice_receive);
			((AnimationDrawable) voiceHolder.image.getDrawable()).start();
		} else if (message.direct == EMMessage.Direct.RECEIVE) {
			// A voice row that is not playing shows a static icon chosen by message direction.
			voiceHolder.image.setImageResource(R.drawable.ic_chat_receive_voice_03);
		} else {
			voiceHolder.image.setImageResource(R.drawable.ic_chat_send_voice_03);
		}
		
		// The existing LayoutParams object is changed in place rather than replaced.
		ViewGroup.LayoutParams param = voiceHolder.image.getLayoutParams();
		// The width is 3dp per unit of length plus 80dp, capped at the screen width minus 140dp.
		// For example, at density 2 on a 1080px screen the cap is 800px: a length of 10 gives
		// 110dp (220px), and a length of 300 gives 980dp, which is capped to 800px.
		param.width = Math.min(factory.getScreenWidth() - DensityUtil.dip2px(getContext(), 140), DensityUtil.dip2px(getContext(), voiceBody.getLength() * 3 + 80));


		// 接收方向的消息
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// Only received messages touch the unread marker; for other directions it is left as
			// it was.
			if (message.isListened()) {
				// 隐藏自己未播放这条语音消息的标志
				voiceHolder.read_status.setVisibility(View.INVISIBLE);
			} else {
				// Both branches set visibility because a reused row may carry the other state from
				// a previous message.
				voiceHolder.read_status.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Voice-row views: the play icon, the length label and the unread marker.
	 */
	class VoiceViewHolder extends ViewHolder {
		ImageView image;
		TextView length;
		ImageView read_status;
	}


}
