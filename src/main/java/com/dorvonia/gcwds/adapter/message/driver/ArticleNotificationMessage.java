/*
 * Renders an article notification chat row. getViewHolder binds the title, summary, timestamp and
 * clickable container from R.layout.row_article_notification_item. fillView copies the title,
 * summary, create_time and url attributes of the EMMessage into those views and appends a fixed
 * bracketed label, in the R.color.color_54b9f9 color, to the summary. Tapping the container opens
 * WebViewActivity on the url after spliceUrl rewrites it.
 */
package com.dorvonia.gcwds.adapter.message.driver;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.adapter.message.MessageFactory;
import com.dorvonia.gcwds.adapter.message.MessageItem;
import com.dorvonia.gcwds.adapter.message.ViewHolder;

public class ArticleNotificationMessage extends MessageItem{

	public ArticleNotificationMessage(MessageFactory factory) {
		super(factory);
	}
	
	@Override
	public int loadContentView() {
		return R.layout.row_article_notification_item;
	}

	@Override
	public ViewHolder getViewHolder(View convertView) {
		NotificationViewHolder holder = new NotificationViewHolder();
		holder.tv_title = (TextView) convertView.findViewById(R.id.title);
		holder.tv_summary = (TextView) convertView.findViewById(R.id.summary);
		holder.click_area = (ViewGroup) convertView.findViewById(R.id.parent);
		holder.tv_timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		return holder;
	}

	@Override
	public void fillView(ViewHolder holder, EMMessage message, int position) {
		NotificationViewHolder notificationHolder = (NotificationViewHolder)holder;
		// Each attribute falls back to an empty string when the message lacks it, so setText and
		// the url check below never receive null.
		final String title = message.getStringAttribute("title", "");
		final String summary = message.getStringAttribute("summary", "");
		String create_time = message.getStringAttribute("create_time", "");
		final String url = message.getStringAttribute("url", "");
		
		// The row is filled only when all four views were found in the layout; if any is missing,
		// fillView does nothing.
		if(notificationHolder.tv_timestamp!=null &&
				notificationHolder.tv_title!=null && 
				notificationHolder.tv_summary!=null &&
				notificationHolder.click_area!=null){
			notificationHolder.tv_timestamp.setText(create_time);
			notificationHolder.tv_timestamp.setVisibility(View.VISIBLE);
			notificationHolder.tv_title.setText(title);
			
			// The label is its own span covering 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps
			// the color from spreading to text inserted at either edge. It is appended after the
			// plain summary.
			SpannableStringBuilder span = new SpannableStringBuilder("[点击查看]");
			span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_54b9f9)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			notificationHolder.tv_summary.setText(new SpannableStringBuilder(summary).append(span));
			notificationHolder.click_area.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty url makes the tap a no-op. The url is final so the anonymous
					// listener can capture it.
					if(!TextUtils.isEmpty(url)){
						String newUrl = spliceUrl(url);
						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("bundle_url", newUrl);
						getContext().startActivity(intent);
					}
				}
			});
		}
	}
	
	class NotificationViewHolder extends ViewHolder{
		TextView tv_title;
		TextView tv_summary;
		ViewGroup click_area;
	}
}
