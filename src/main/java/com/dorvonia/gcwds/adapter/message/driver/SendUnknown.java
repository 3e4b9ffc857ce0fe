/*
 * Sent-side counterpart of the unknown-type row. It reuses the layout and holder of
 * TextSentMessage and writes a fixed red notice into its content view in place of the message.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.graphics.Color;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.ViewHolder;

public class SendUnknown extends TextSentMessage {


	public SendUnknown(MessageFactory factory) {
		super(factory);
	}

	@Override
	public void fillView(ViewHolder holder, EMMessage message, int position) {
		TextViewHolder textHolder = (TextViewHolder) holder;
		textHolder.content
				.setText("[未知消息类型，请升级到最新版本]");
		textHolder.content.setTextColor(Color.RED);
	}
}
