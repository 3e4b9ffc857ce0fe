/*
 * Builds the chat row for a sent shared-article message. It follows the received article row but
 * has no sender-name handling. getViewHolder binds the inherited delivery-state views plus the
 * title, thumbnail and clickable card. fillView fills the title and thumbnail from the message
 * attributes and attaches a click handler that opens the link in WebViewActivity. fillView needs a
 * holder made by this class, since it casts to ArticleViewHolder.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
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

public class ShareArticleSentMessage extends MessageItem {

    public ShareArticleSentMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_share_article_sent;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        ArticleViewHolder holder = new ArticleViewHolder();
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The status icon, ack, delivered and progress views are looked up so the holder carries
        // them; fillView itself never touches them.
        holder.iv_status = (ImageView) convertView.findViewById(R.id.msg_status);
        holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
        holder.tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.article_item = (LinearLayout) convertView.findViewById(R.id.article_item);
        holder.article_image = (ImageView) convertView.findViewById(R.id.article_image);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, EMMessage message, int position) {
        final ArticleViewHolder articleHolder = (ArticleViewHolder) holder;

        // Missing attributes read as empty strings, so the title view simply shows blank text.
        String title = message.getStringAttribute("title","");
        final String url = message.getStringAttribute("url", "");
        String image = message.getStringAttribute("image", "");
        message.getStringAttribute("summary","");
        articleHolder.title.setText(title);

        if (url != null) {
            // The thumbnail loads asynchronously through the Universal Image Loader singleton,
            // using the shared default options.
            ImageLoader.getInstance().displayImage(image,articleHolder.article_image, ImageLoaderHelper.getInstance().getDefaultOptions());
        }

        // Each fill installs a new listener that captures this message's url, replacing any
        // listener left from a previous message on a reused row.
        articleHolder.article_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url ignores the tap. Otherwise the spliced url is sent to
                // WebViewActivity as the "bundle_url" extra.
                if (!TextUtils.isEmpty(url)) {
                    String newUrl = ShareArticleSentMessage.spliceUrl(url);
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bundle_url",newUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Holds the card views of the shared article layout on top of the common row fields.
     */
    class ArticleViewHolder extends ViewHolder {
        TextView title;
        LinearLayout article_item;
        ImageView article_image;
    }
}
