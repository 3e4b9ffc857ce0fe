package com.dorvonia.gcwds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.UnLoginFragmentFactory;
import com.dorvonia.gcwds.framework.BaseFragmentActivity;

/**
 * 未登录首页: 显示UnLoginFragmentFactory的五个页签.
 */
public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "WelcomeActivity";

	private UnLoginFragmentFactory fragmentFactory = new UnLoginFragmentFactory();
	private int currentTab = -1;

	private TextView tvUnreceiveRedpacket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页签由工厂重新创建, 不恢复系统保存的旧页签(否则重建后新旧页签叠在一起)
		super.onCreate(null);
		setContentView(R.layout.activity_welcome);
		tvUnreceiveRedpacket = (TextView) findViewById(R.id.tv_unreceive_redpacket_count);
		for (int id : MainActivity.TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < MainActivity.TAB_IDS.length; i++) {
			if (v.getId() == MainActivity.TAB_IDS[i]) {
				selectTab(i);
			}
		}
	}

	/** 显示第position个页签, 其余页签隐藏 */
	private void selectTab(int position) {
		if (position == currentTab) {
			return;
		}
		MainActivity.showTab(this, currentTab >= 0 ? fragmentFactory.getItem(currentTab) : null,
				fragmentFactory.getItem(position), position);
		currentTab = position;
	}

	/** 走路页签: 待领取的红包任务数 */
	public void updateUnReceiveRedpacket(int count) {
		MainActivity.showCount(tvUnreceiveRedpacket, count);
	}
}
