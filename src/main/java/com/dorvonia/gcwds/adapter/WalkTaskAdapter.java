/*
 * Binds each WalkTask to a CommonAdapter row: the title, plus a status button and unread mark
 * whose look depends on WalkTaskStatus. Tapping the button for a pending task checks login, the
 * task's red packet and the network. It then logs an analytics event and opens DialogRedPacket
 * with the minimum withdraw amount given at construction.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.dialog.DialogRedPacket;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.RedPacket;
import com.dorvonia.protocol.message.WalkTask;
import com.dorvonia.protocol.message.WalkTaskStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 行走任务列表adapter
 * <p>按任务状态显示按钮，可领取时点击弹出红包对话框 </p>
 */
public class WalkTaskAdapter extends  CommonAdapter<WalkTask> {
	/**
	 * Stays 0f when the three-argument constructor is used; it is passed to every DialogRedPacket
	 * this adapter opens.
	 */
	private  float minWithdraw;
	/**
	 * Built once when the class loads, from the gcwds.server system property at that moment; later
	 * changes to the property do not affect it.
	 */
	public static final String RED_POCKET_DETAIL_URL = System.getProperty("gcwds.server", "http://pc.app.example") + "/jump/red?id={";
	public WalkTaskAdapter(Context context, List<WalkTask> data, int itemLayoutId) {
		super(context, data, itemLayoutId);
	}
	public WalkTaskAdapter(Context context, List<WalkTask> data,
			int itemLayoutId	,float minWithDraw) {
		super(context, data, itemLayoutId);
		this.minWithdraw = minWithDraw;
	}

	@Override
	public void convert(ViewHolder holder, final WalkTask item , final int position) {
		holder.setText(R.id.tv_title, item.getTitle());
		final TextView button = (TextView) holder.getView(R.id.tv_task_status);
		final TextView tvUnread = (TextView) holder.getView(R.id.tv_unread);
		// Each known status sets the text, colour and background. tvUnread is visible only for
		// pending tasks. A status matching none of the three keeps the look of the recycled row.
		if(item.getStatus().equals(WalkTaskStatus.origen)){
			holder.setText(R.id.tv_task_status, context.getString(R.string.uncomplete));
			button.setClickable(false);
			button.setTextColor(context.getResources()
					.getColor(R.color.walk_red));
			button.setBackgroundResource(R.drawable.corners_bg_walktask_uncomplete);
			tvUnread.setVisibility(View.GONE);
		}else if(item.getStatus().equals(WalkTaskStatus.completed)){
			holder.setText(R.id.tv_task_status, context.getString(R.string.completed));
			button.setClickable(false);
			button.setTextColor(context.getResources()
					.getColor(R.color.walk_green_word));
			button.setBackgroundResource(R.drawable.corners_bg_walktask_completed);
			tvUnread.setVisibility(View.GONE);
		}else if(item.getStatus().equals(WalkTaskStatus.pending)){
			holder.setText(R.id.tv_task_status, context.getString(R.string.pending));
			button.setClickable(true);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.selector_button_get_redpocket);

			tvUnread.setVisibility(View.VISIBLE);
		}
		// The listener is attached to every row. It does nothing when the user is not logged in or
		// the task has no red packet, and shows a toast when the network is down.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CurrentUser.isLogin()){
					RedPacket  redPacket =item.getRedPacket();

					if(redPacket != null){
						if (NetworkHelper.isNetworkConnected()) {
						// The event id includes the row position, e.g. position 3 logs
						// "walk_complete_task_3".
						MobclickAgent.onEvent(context, "walk_complete_task_" + position);
						DialogRedPacket dialog = new DialogRedPacket(context,redPacket.getId(),redPacket.getDescription(),minWithdraw);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						} else {
							UserToast.show(R.string.network_unavailable);
						}
					}
				}
			}
		});
		// setOnClickListener makes the button clickable again; only a pending task's button takes taps.
		button.setClickable(item.getStatus().equals(WalkTaskStatus.pending));
	}


}
