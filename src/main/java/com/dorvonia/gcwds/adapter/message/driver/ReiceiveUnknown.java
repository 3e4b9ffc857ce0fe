/*
 * Shows a received message of an unrecognised type as a text row. It reuses the layout and holder
 * of TextRecvMessage, but its fillView writes a fixed notice in red into the content view.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.graphics.Color;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.ViewHolder;

public class ReiceiveUnknown extends TextRecvMessage{

	public ReiceiveUnknown(MessageFactory factory) {
		super(factory);
	}
	
	@Override
	public void fillView(ViewHolder holder, EMMessage message, int position) {
		TextViewHolder textHolder = (TextViewHolder) holder;
		textHolder.chatcontent
				.setText("[未知消息类型，请升级到最新版本]");
		textHolder.chatcontent.setTextColor(Color.RED);
	}
}
