/*
 * Builds the chat row for a received shared-article message. getViewHolder must run first on an
 * inflated row, because fillView casts its holder to ArticleViewHolder. fillView reads the title,
 * url and image attributes from the message, fills the title and thumbnail, and decides whether to
 * show the sender's name. It then attaches a click handler that opens the article link in
 * WebViewActivity.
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
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareArticleRecvMessage extends MessageItem {
    public ShareArticleRecvMessage(MessageFactory factory) {
        super(factory);
    }

    @Override
    public int loadContentView() {
        return R.layout.row_share_article_recv;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        ArticleViewHolder holder = new ArticleViewHolder();
        // The timestamp, avatar and name fields come from the shared ViewHolder base; only title,
        // article_image and article_item are article-specific.
        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userid);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.article_image = (ImageView) convertView.findViewById(R.id.article_image);
        holder.article_item =(LinearLayout) convertView.findViewById(R.id.article_item);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, final EMMessage message, int position){
        ArticleViewHolder articleHolder = (ArticleViewHolder) holder;

        // Each attribute falls back to an empty string when the message lacks it, so a missing
        // title shows blank text rather than failing.
        String title = message.getStringAttribute("title","");
        final String url = message.getStringAttribute("url", "");
        String image = message.getStringAttribute("image", "");
        message.getStringAttribute("summary","");
        articleHolder.title.setText(title);

        if (url != null) {
            // Universal Image Loader fetches the thumbnail asynchronously through its singleton,
            // using the app-wide default display options.
            ImageLoader.getInstance().displayImage(image,articleHolder.article_image, ImageLoaderHelper.getInstance().getDefaultOptions());
        }

        // One-to-one chats never show the sender name. Other chat types look up the sender by the
        // message's from id and show the name only when that user is known locally.
        if (getChatType() == EMMessage.ChatType.Chat) {
            articleHolder.tv_name.setVisibility(View.GONE);
        } else {
            User user = UserManager.getInstance().getUser(message.getFrom());
            if (user != null) {
                articleHolder.tv_name.setText(user.getDisplayName());
                articleHolder.tv_name.setVisibility(View.VISIBLE);
            } else {
                // The name is hidden explicitly because a reused row may still be showing a name
                // from an earlier message.
                articleHolder.tv_name.setVisibility(View.GONE);
            }
        }
        // A fresh listener replaces the previous one on every fill, so a reused row always opens
        // the url of the message it now shows.
        articleHolder.article_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url makes the tap do nothing. Otherwise the url goes through spliceUrl
                // and is passed to WebViewActivity as the "bundle_url" extra.
                if (!TextUtils.isEmpty(url)) {
                    String newUrl = ShareArticleRecvMessage.spliceUrl(url);
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bundle_url",newUrl);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    class ArticleViewHolder extends ViewHolder {
        TextView title;
        ImageView article_image;
        LinearLayout article_item;
    }
}
