/*
 * Shows a two-choice share dialog. Its layout is set in the constructor, so the views exist before
 * show(). Each choice delegates to a ShareQQHelper that the caller supplies. Clicks do nothing
 * until setShareQQHelper() is called, and dismiss() clears the helper, so a dialog that is shown
 * again needs it set again.
 */
package com.dorvonia.gcwds.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.framework.BaseDialog;
import com.dorvonia.gcwds.share.ShareQQHelper;

public class DialogShareQQ extends BaseDialog implements View.OnClickListener {
	private ShareQQHelper qqHelper;

	private TextView tvFriend;
	private TextView tvZone;
	
	public DialogShareQQ(Context context) {
		super(context, R.style.DialogStyle);
		setContentView(R.layout.dialog_share_to_qq);
		
		tvFriend = (TextView) findViewById(R.id.tv_friend);
		tvFriend.setOnClickListener(this);
		tvZone = (TextView) findViewById(R.id.tv_zone);
		tvZone.setOnClickListener(this);
	}
	
	public void setShareQQHelper(ShareQQHelper shareQQHelper) {
		qqHelper = shareQQHelper;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		qqHelper = null;
	}
	
	@Override
	public void onClick(View v) {
		if (v == tvFriend) { // QQ好友
			if (qqHelper != null) {
				qqHelper.shareToFriend();
			}
		} else if (v == tvZone) { //QQ空间
			if (qqHelper != null) {
				qqHelper.shareToZone();
			}
		}
	}

}
