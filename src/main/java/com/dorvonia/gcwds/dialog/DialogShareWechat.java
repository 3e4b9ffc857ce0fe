/*
 * Shows a two-choice share dialog: friend or moments. Its views are bound in the constructor, and
 * each click delegates to an injected ShareWechatHelper.
 */
package com.dorvonia.gcwds.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseDialog;
import com.dorvonia.gcwds.share.ShareWechatHelper;

public class DialogShareWechat extends BaseDialog implements View.OnClickListener {
	private ShareWechatHelper wechatHelper;

	private TextView tvFriend;
	private TextView tvMoments;
	
	public DialogShareWechat(Context context) {
		super(context, R.style.DialogStyle);
		setContentView(R.layout.dialog_share_to_wechat);
		
		tvFriend = (TextView) findViewById(R.id.tv_friend);
		tvFriend.setOnClickListener(this);
		tvMoments = (TextView) findViewById(R.id.tv_moments);
		tvMoments.setOnClickListener(this);
	}
	
	public void setWechatHelper(ShareWechatHelper wechatHelper) {
		this.wechatHelper = wechatHelper;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the helper means clicks on a dialog that is shown again do nothing until
		// setWechatHelper() is called again.
		wechatHelper = null;
	}
	
	@Override
	public void onClick(View v) {
		if (v == tvFriend) { // 微信好友
			if (wechatHelper != null) {
				wechatHelper.shareToFriend();
			}
		} else if (v == tvMoments) { // 朋友圈
			if (wechatHelper != null) {
				wechatHelper.shareToTimeline();
			}
		}
	}

}
