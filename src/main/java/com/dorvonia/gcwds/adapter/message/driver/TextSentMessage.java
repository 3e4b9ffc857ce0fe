/*
 * Builds the chat row for a sent text message. It follows the same steps as the received text row:
 * SmileUtils spans, then Linkify, then URLSpan conversion, then EnhancedMovementMethod. The
 * differences are that links are drawn in white and the holder carries the delivery-state views. A
 * long press on the text opens ContextMenuActivity with the row position and the text-message menu
 * type, through ChatActivity's context-menu request code.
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
import android.widget.ProgressBar;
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

public class TextSentMessage extends MessageItem {

    public TextSentMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_text_sent;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        TextViewHolder holder = new TextViewHolder();
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The status, ack, delivered and sending-progress views come from the shared ViewHolder
        // base; fillView does not set them.
        holder.iv_status = (ImageView) convertView.findViewById(R.id.msg_status);
        holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
        holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        // progress_bar is looked up with the same id as pb_sending, so both fields refer to one
        // ProgressBar.
        holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder,  final EMMessage message, final int position) {
        TextViewHolder textHolder = (TextViewHolder) holder;
        // The cast assumes a text body; any other body type throws ClassCastException.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        Spannable span = SmileUtils.getSmiledText(getContext(), txtBody.getMessage());
        // Setting the text with the SPANNABLE buffer type keeps the SmileUtils spans and lets
        // Linkify add spans in place.
        textHolder.content.setText(span, TextView.BufferType.SPANNABLE);
        Linkify.addLinks(textHolder.content, Linkify.WEB_URLS);
        // Sent bubbles draw links in white, whereas received ones use dark grey.
        textHolder.content.setLinkTextColor(Color.WHITE);
        // This runs after Linkify, because only then does the text contain URLSpans for
        // URLSpanConverter to replace.
        textHolder.content.setText(RichTextUtils.replaceAll(new SpannedString(textHolder.content.getText()), URLSpan.class, new URLSpanConverter()));
        // Linkify may already have set a movement method, so this call must come last to make
        // EnhancedMovementMethod the one in effect.
        textHolder.content.setMovementMethod(EnhancedMovementMethod.getInstance());
        textHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row position travels as the "position" extra so the result can be matched to
                // this message.
                getContext().startActivityForResult(
                        new Intent(getContext(), ContextMenuActivity.class)
                                .putExtra("position", position).putExtra(ContextMenuActivity.BUNDLE_TYPE,
                                ContextMenuActivity.MENU_MESSAGE_TXT), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
                // Consuming the long press stops a normal click from also firing.
                return true;
            }
        });
    }

    /**
     * Text-row views; progress_bar duplicates the inherited pb_sending reference.
     */
    class TextViewHolder extends ViewHolder {
        ProgressBar progress_bar;
        TextView content;
    }

}
