/*
 * Builds the chat row for a received shared-video message, drawn as a card like the article rows.
 * getViewHolder binds the title, thumbnail and clickable container. fillView fills them from the
 * message's title, url and image attributes. Tapping the card opens the spliced url in
 * WebViewActivity. The sender-name view is bound, but fillView never changes its text or
 * visibility.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareVideoRecvMessage extends MessageItem {
    public ShareVideoRecvMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_share_video_recv;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        VideoViewHolder holder = new VideoViewHolder();
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userid);
        // The thumbnail comes from the card's article_image id and is stored as img.
        holder.img = (ImageView) convertView.findViewById(R.id.article_image);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.article_item = (LinearLayout) convertView.findViewById(R.id.article_item);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, EMMessage message, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;

        String title = message.getStringAttribute("title","");
        String url = message.getStringAttribute("url", "");
        String image = message.getStringAttribute("image", "");

        videoHolder.title.setText(title);
        // The image loader runs only when an image url exists; an empty attribute leaves the view
        // as it was.
        if (!TextUtils.isEmpty(image))
            ImageLoader.getInstance().displayImage(image,videoHolder.img, ImageLoaderHelper.getInstance().getDefaultOptions());

        // A final local copy is needed so the anonymous listener below can capture the url.
        final String finalUrl = url;
        videoHolder.article_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url makes the tap a no-op. Otherwise spliceUrl's result is passed to
                // WebViewActivity under "bundle_url".
                if (!TextUtils.isEmpty(finalUrl)) {
                    String newUrl = ShareVideoRecvMessage.spliceUrl(finalUrl);

                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bundle_url",newUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }


    /**
     * Holds the video card views, reusing the article card ids.
     */
    class VideoViewHolder extends ViewHolder {
        TextView title;
        ImageView img;
        LinearLayout article_item;
    }
}
