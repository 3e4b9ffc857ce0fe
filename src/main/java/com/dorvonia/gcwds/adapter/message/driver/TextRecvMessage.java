/*
 * Builds the chat row for a received text message. The body is passed through SmileUtils to get a
 * Spannable, Linkify marks web addresses, and RichTextUtils swaps the resulting URLSpans using
 * URLSpanConverter. A custom movement method then makes the links tappable. A long press opens
 * ContextMenuActivity for this row's position, with ChatActivity's context-menu request code.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.ChatActivity;
import com.dorvonia.gcwds.activity.ContextMenuActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.component.EnhancedMovementMethod;
import com.dorvonia.gcwds.util.RichTextUtils;
import com.dorvonia.gcwds.util.SmileUtils;

public class TextRecvMessage extends MessageItem {
    public TextRecvMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_text_recv;
    }

    @Override
    public TextViewHolder getViewHolder(View convertView) {
        TextViewHolder holder = new TextViewHolder();
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userid);
        holder.chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder,  final EMMessage message, final int position) {
        final TextViewHolder textHolder = (TextViewHolder) holder;

        // A message whose body is not a TextMessageBody would throw ClassCastException here.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();

        Spannable span = SmileUtils.getSmiledText(getContext(), txtBody.getMessage());
        // 设置内容
        textHolder.chatcontent.setText(span,TextView.BufferType.SPANNABLE);
        // Linkify adds URLSpans for web addresses. When it finds any, it also sets its own
        // movement method, which the later setMovementMethod call overrides.
        Linkify.addLinks(textHolder.chatcontent, Linkify.WEB_URLS);
        // Links in received bubbles are drawn in dark grey.
        textHolder.chatcontent.setLinkTextColor(Color.parseColor("#454545"));
        // The current text is copied into a SpannedString, its URLSpan objects are replaced
        // through URLSpanConverter, and the result is set back. This must follow Linkify, or there
        // would be no URLSpans to convert.
        textHolder.chatcontent.setText(RichTextUtils.replaceAll(new SpannedString(textHolder.chatcontent.getText()), URLSpan.class, new URLSpanConverter()));
        // This must come after Linkify so EnhancedMovementMethod, not Linkify's method, handles
        // link touches.
        textHolder.chatcontent.setMovementMethod(EnhancedMovementMethod.getInstance());
        textHolder.chatcontent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // position is captured as final, so the menu result refers to the row that was
                // long-pressed.
                getContext().startActivityForResult(
                        new Intent(getContext(), ContextMenuActivity.class).putExtra(
                                "position", position).putExtra(ContextMenuActivity.BUNDLE_TYPE,
                                ContextMenuActivity.MENU_MESSAGE_TXT), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    class TextViewHolder extends ViewHolder {
        TextView chatcontent;
    }
}
