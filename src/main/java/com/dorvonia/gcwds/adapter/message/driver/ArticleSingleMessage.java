/*
 * Renders a single-article chat row with a title, a cover image and a summary, sized so the cover
 * fills the row width at a 16:7 ratio. On its first call only, getViewHolder derives the image
 * size from the screen width minus the padding of each ancestor of the image, and caches it in the
 * instance fields for every later holder. fillView then fills the text, loads cover_url through
 * the shared ImageLoader, and makes the article container open WebViewActivity on the spliced url.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ArticleSingleMessage extends MessageItem{
	
	/**
	 * Pixel size of the cover image, shared by every row this instance builds. It is valid only
	 * once calced is true.
	 */
	private int width = 0;
	private int height = 0;
	private boolean calced = false;

	public ArticleSingleMessage(MessageFactory factory) {
		super(factory);
	}
	
	@Override
	public int loadContentView() {
		return R.layout.row_article_single_item;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		PublicViewHolder holder = new PublicViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.article_title);
		holder.img = (ImageView) convertView.findViewById(R.id.article_thumbnail);
		holder.summary = (TextView) convertView.findViewById(R.id.article_summary);
		holder.click_area = (ViewGroup) convertView.findViewById(R.id.article_item);
		holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		if (!calced) {
			//计算显示
			ViewGroup parent = (ViewGroup)holder.img.getParent();
			width = Utils.getScreenWidth(getContext());
			// Walks up from the image's parent, subtracting the left and right padding at each
			// level until getParent returns null.
			while (parent != null) {
				
				width -= parent.getPaddingLeft();
				width -= parent.getPaddingRight();
				parent = (ViewGroup) parent.getParent();
			}
			// Height keeps a 16:7 aspect. For example, a 1080 px screen with 40 px of total
			// padding gives a width of 1040 and a height of 1040 * 7 / 16 = 455.
			height = (int) (width * 7.0 / 16.0);
			calced = true;
		}
		// The cached size is applied on every call, not just the first, so each new holder gets
		// the same image dimensions.
		ViewGroup.LayoutParams para = holder.img.getLayoutParams();
		para.height = height;
		para.width = width;
		holder.img.setLayoutParams(para);
		return holder;
	}

	@Override
	public void fillView(ViewHolder holder, EMMessage message, int position) {
		PublicViewHolder articleHolder = (PublicViewHolder) holder;
		String title = message.getStringAttribute("title", "");
		String cover_url = message.getStringAttribute("cover_url", "");
		String summary = message.getStringAttribute("summary", "");
		final String url = message.getStringAttribute("url", "");
		message.getStringAttribute("create_time", "");
		articleHolder.title.setText(title);
		articleHolder.title.setVisibility(View.VISIBLE);
		// The cover loads asynchronously into the ImageView with ImageLoaderHelper's default
		// display options.
		ImageLoader.getInstance().displayImage(cover_url, articleHolder.img, ImageLoaderHelper.getInstance().getDefaultOptions());
		articleHolder.summary.setText(summary);
		articleHolder.tv_timestamp.setVisibility(View.VISIBLE);
		articleHolder.click_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap is ignored when url is empty. Otherwise spliceUrl rewrites the url
				// before it goes to WebViewActivity as bundle_url.
				if(!TextUtils.isEmpty(url)){
					String newUrl = spliceUrl(url);
					Intent intent = new Intent(getContext(), WebViewActivity.class);
					intent.putExtra("bundle_url", newUrl);
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	class PublicViewHolder extends ViewHolder{
		TextView title;
		ImageView img;
		TextView summary;
		ViewGroup click_area;
	}
}
