/*
 * Shows the current user's personal page: profile summary views plus rows that open the profile,
 * dance record, settings, share, wallet and order list screens. onCreateView looks the views up
 * into public fields and routes every row click to onClick, which picks a target by comparing the
 * clicked view with those fields. The MineComponent built in the constructor receives this
 * fragment. onResume asks it to refresh the UI, after onCreateView has filled the fields, but only
 * when a user id is set.
 */
package com.dorvonia.gcwds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.DanceRecordActivity;
import com.dorvonia.gcwds.activity.PersonalProfileActivity;
import com.dorvonia.gcwds.activity.SettingActivity;
import com.dorvonia.gcwds.activity.ShareActivity;
import com.dorvonia.gcwds.activity.WalletActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.component.MineComponent;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.helper.NetworkHelper;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.share.ShareParams;
import com.dorvonia.gcwds.view.PrimaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.umeng.analytics.MobclickAgent;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MineFragment";

	/**
	 * Read once when the class loads: the gcwds.server system property, or its fallback, followed
	 * by the order page path.
	 */
	public static final String ORDER_LIST_URL = System.getProperty("gcwds.server", "http://www.portal-site.example") + "/app/order/mine.html?v=1";
	
	private MineComponent mineView;
	public PrimaryTitleBarView titleBar;
	public RelativeLayout rlLayoutInfo;
	public RelativeLayout layoutRecord;
	public RelativeLayout layoutSetting;
	public RelativeLayout layoutShare;
	public RelativeLayout layoutWallet;
	public RelativeLayout rlMyOrder; 
	public ImageView ivAvatar;
	public TextView tvNickname;
	public TextView tvMasterNumber;
	public TextView tvLevel;
	public TextView tvRank;
	
	/**
	 * The component is created before any view exists; it is used only from onResume, which runs
	 * after onCreateView.
	 */
	public MineFragment(){
		mineView = new MineComponent(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		
		titleBar = (PrimaryTitleBarView)view.findViewById(R.id.titlebar);
		titleBar.setOnPopupWindowListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuManager.getInstance(getActivity()).showMainMenu(v);
			}
		});
		rlLayoutInfo = (RelativeLayout) view.findViewById(R.id.layout_info);
		rlLayoutInfo.setOnClickListener(this);
		layoutRecord = (RelativeLayout) view.findViewById(R.id.layout_record);
		layoutRecord.setOnClickListener(this);
		layoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);
		layoutSetting.setOnClickListener(this);
		layoutShare = (RelativeLayout) view.findViewById(R.id.layout_share);
		layoutShare.setOnClickListener(this);
		layoutWallet = (RelativeLayout) view.findViewById(R.id.layout_wallet);
		layoutWallet.setOnClickListener(this);
		rlMyOrder = (RelativeLayout) view.findViewById(R.id.layout_order_list);
		rlMyOrder.setOnClickListener(this);
		ivAvatar = (ImageView)view.findViewById(R.id.iv_avatar);
		tvNickname = (TextView)view.findViewById(R.id.nickname);
		tvMasterNumber = (TextView)view.findViewById(R.id.tv_master_number);
		tvLevel = (TextView)view.findViewById(R.id.level);
		tvRank = (TextView)view.findViewById(R.id.tv_rank);
		return view;
	}
	
	/**
	 * Every share value comes from string resources, so the shared link, cover, summary and title
	 * are the same for every user.
	 */
	private ShareParams getShareParams(){
		ShareParams params = new ShareParams();
		params.setUrl(getString(R.string.share_url));
		params.setCover_url(getString(R.string.share_cover_url));
		params.setSummary(getString(R.string.share_summary));
		params.setTitle(getString(R.string.share_title));
		return params;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no current user id, the profile views keep their previous contents.
		if(!TextUtils.isEmpty(CurrentUser.getId())){
			mineView.refreshUI();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rlLayoutInfo) {
			Intent intent = new Intent(getActivity(), PersonalProfileActivity.class);
			getActivity().startActivity(intent);
		} else if (v == layoutRecord) {
			Intent intent = new Intent(getActivity(), DanceRecordActivity.class);
			getActivity().startActivity(intent);
		} else if (v == layoutSetting) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
		} else if (v == layoutShare) {
			MobclickAgent.onEvent(getActivity(), "share_software");
			final Intent intent = new Intent(getActivity(), ShareActivity.class);
			ShareParams params = getShareParams();
			intent.putExtra("title", params.getTitle());
			intent.putExtra("summary", params.getSummary());
			intent.putExtra("cover_url", params.getCover_url());
			intent.putExtra("url", params.getUrl());
			getActivity().startActivity(intent);
			// Must follow startActivity so the bottom slide animations apply to that transition.
			getActivity().overridePendingTransition(R.anim.push_bottom_in_share,
					R.anim.push_bottom_out_share);
		} else if (v == layoutWallet) {
			MobclickAgent.onEvent(getActivity(), "wallet");
            // Unlike the other rows, the wallet opens through the fragment's own startActivity,
            // after a wallet analytics event is logged.
            Intent intent = new Intent();
            intent.setClass(getActivity(), WalletActivity.class);
            startActivity(intent);
		} else if (v == rlMyOrder) {
			// The order page opens only when there is a network connection; otherwise a toast
			// reports the network as unavailable and nothing opens.
			if(NetworkHelper.isNetworkConnected()){
				MobclickAgent.onEvent(getActivity(), "my_orders");
	            Intent intent = new Intent();
	            intent.setClass(getActivity(), WebViewActivity.class);
	            intent.putExtra("bundle_url", ORDER_LIST_URL);
	            getActivity().startActivity(intent);
			}else{
				UserToast.show(R.string.network_unavailable);
			}
		}
	}
}
