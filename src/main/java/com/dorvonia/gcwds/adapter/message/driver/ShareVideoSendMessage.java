/*
 * Builds the chat row for a sent shared-video message. getViewHolder binds the inherited
 * delivery-state views plus the card's title, thumbnail and clickable container. fillView fills
 * the title and thumbnail from the message's title and image attributes. It then sets a click
 * handler that opens the url attribute, after spliceUrl, in WebViewActivity. fillView casts its
 * holder to VideoViewHolder, so it needs a holder built by this class.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareVideoSendMessage extends MessageItem {

    private Bitmap mBitmap;
    public ShareVideoSendMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_share_video_sent;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        VideoViewHolder holder = new VideoViewHolder();
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The delivery-state views are bound here so the holder carries them; fillView does not
        // update them.
        holder.iv_status = (ImageView) convertView.findViewById(R.id.msg_status);
        holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
        holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        // The thumbnail reuses the article_image id from the card layout.
        holder.thumbnail  = (ImageView) convertView.findViewById(R.id.article_image);
        holder.title  = (TextView) convertView.findViewById(R.id.title);
        holder.article_item = (LinearLayout) convertView.findViewById(R.id.article_item);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, EMMessage message, int position) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        String title = message.getStringAttribute("title","");
        String url = message.getStringAttribute("url", "");
        String image = message.getStringAttribute("image", "");

        videoHolder.title.setText(title);
        // No load is started for an empty image attribute, so the thumbnail view is left
        // unchanged.
        if (!TextUtils.isEmpty(image))
            ImageLoader.getInstance().displayImage(image,videoHolder.thumbnail, ImageLoaderHelper.getInstance().getDefaultOptions());

        // The url is copied into a final local so the anonymous click listener can capture it.
        final String finalUrl = url;
        videoHolder.article_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank url makes the tap do nothing. A non-empty one is spliced and handed to
                // WebViewActivity as the "bundle_url" extra.
                if (!TextUtils.isEmpty(finalUrl)) {
                    String newUrl = ShareVideoSendMessage.spliceUrl(finalUrl);

                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bundle_url",newUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }


    /**
     * Video card views kept alongside the common row fields.
     */
    class VideoViewHolder extends ViewHolder {
        TextView title;
        ImageView thumbnail;
        LinearLayout article_item;
    }
}
