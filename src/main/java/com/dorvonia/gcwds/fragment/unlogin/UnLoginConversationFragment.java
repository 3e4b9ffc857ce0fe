package com.dorvonia.gcwds.fragment.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.LoginActivity;
import com.dorvonia.gcwds.activity.RegisterFirstActivity;
import com.dorvonia.gcwds.framework.BaseFragment;

/**
* @ClassName: UnLoginConversationFragment
* @Description: 未登录状态下的消息页面: 提示登录或注册.
*/
public class UnLoginConversationFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "UnLoginConversationFragment";

	private Button buttonLogin;
	private Button buttonRegister;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		buttonLogin = (Button) view.findViewById(R.id.button_login);
		buttonRegister = (Button) view.findViewById(R.id.button_register);
		buttonLogin.setOnClickListener(this);
		buttonRegister.setOnClickListener(this);
		return view;
	}

	/** 页面的布局 */
	protected int getLayout() {
		return R.layout.fragment_unlogin_conversation;
	}

	@Override
	public void onClick(View view) {
		// 与UnLoginContactFragment相同: 打开登录或注册并关闭未登录首页
		if (view == buttonLogin) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
		} else if (view == buttonRegister) {
			startActivity(new Intent(getActivity(), RegisterFirstActivity.class));
			getActivity().finish();
		}
	}
}
