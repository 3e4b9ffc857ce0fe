package com.dorvonia.gcwds.component;

import android.text.TextUtils;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.PersonalProfileActivity;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.framework.BaseComponent;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料页面：用当前用户填充头像和各项资料
 */
public class PersonalProfileComponent extends BaseComponent {
	private final PersonalProfileActivity activity;

	public PersonalProfileComponent(PersonalProfileActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/** 在UI线程刷新各项资料；没有当前用户时不做什么 */
	public void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User user = CurrentUser.getUser();
				if (user == null) {
					return;
				}
				ImageLoader.getInstance().displayImage(user.getThumbUrl(), activity.avatar,
						ImageLoaderHelper.getInstance().getRoundedOptions(activity, 5));
				activity.tvNickname.setText(user.getNickname());
				activity.tvMobile.setText(CurrentUser.getMobile());
				activity.tvTeam.setText(user.getTeam());
				if (user.getLeader() == 1) {
					activity.tvPosition.setText(R.string.association_leader);
				} else {
					activity.tvPosition.setText(R.string.association_member);
				}
				if ("female".equals(user.sex)) {
					activity.tvSex.setText(R.string.woman);
				} else if ("male".equals(user.sex)) {
					activity.tvSex.setText(R.string.man);
				}
				// 城市名已含省名时不重复显示省名
				String province = user.province == null ? "" : user.province;
				String city = user.city == null ? "" : user.city;
				String county = user.county == null ? "" : user.county;
				String address = city.contains(province) ? city + " " + county
						: province + " " + city + " " + county;
				activity.tvAddress.setText(address.trim());
				activity.tvBirthday.setText(user.getBirthday());
				activity.tvMasterId.setText(user.getMasterId());
				if (TextUtils.isEmpty(user.getHometownProvince())) {
					activity.tvHome.setText("未填写");
				} else {
					activity.tvHome.setText(user.getHometownProvince() + " "
							+ (TextUtils.isEmpty(user.getHometownCity()) ? "" : user.getHometownCity()));
				}
			}
		});
	}
}
