package com.dorvonia.gcwds.component;

import android.text.TextUtils;

import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.fragment.MineFragment;
import com.dorvonia.gcwds.framework.BaseComponent;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * "我的"页面的头部：用当前用户填充头像、昵称、召乐号、等级和等级名称
 */
public class MineComponent extends BaseComponent {
	private final MineFragment fragment;

	public MineComponent(MineFragment fragment) {
		super(fragment);
		this.fragment = fragment;
	}

	/** 在UI线程刷新头部；视图还没创建或没有当前用户时不做什么 */
	public void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User user = CurrentUser.getUser();
				if (user == null || fragment.tvNickname == null) {
					return;
				}
				ImageLoader.getInstance().displayImage(user.getThumbUrl(), fragment.ivAvatar,
						ImageLoaderHelper.getInstance().getRoundedOptions(fragment.getActivity(), 5));
				fragment.tvNickname.setText(user.getNickname());
				if (!TextUtils.isEmpty(user.getMasterId())) {
					fragment.tvMasterNumber.setText(user.getMasterId());
				}
				fragment.tvLevel.setText(String.valueOf(CurrentUser.getLevel()));
				if (!TextUtils.isEmpty(user.getLevelName())) {
					fragment.tvRank.setText(user.getLevelName());
				}
			}
		});
	}
}
