package com.dorvonia.gcwds.fragment.unlogin;

import com.dorvonia.gcwds.R;

/**
* @ClassName: UnLoginMineFragment
* @Description: 未登录状态下的我的页面: 提示登录或注册, 与消息页面相同.
*/
public class UnLoginMineFragment extends UnLoginConversationFragment {
	public static final String TAG = "UnLoginMineFragment";

	@Override
	protected int getLayout() {
		return R.layout.fragment_unlogin_mine;
	}
}
