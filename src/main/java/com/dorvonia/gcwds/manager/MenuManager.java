/*
 * Builds and shows popup menus for the activity supplied to getInstance, at most one through this
 * manager at a time. Each show method dismisses the current popup, inflates a fresh layout into a
 * new PopupWindow, wires its items and drops it below the anchor. The main menu handles its own
 * clicks and opens screens, while the WebView and profile menus pass clicks to the caller's
 * listener. popupWindow and activity are the shared state, and activity changes on each
 * getInstance call with a non-null argument.
 */
package com.dorvonia.gcwds.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.AddContactActivity;
import com.dorvonia.gcwds.activity.GroupCreateActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.helper.UnitHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 弹出框相关功能的管理类
 */
public class MenuManager {
	/**
	 * A single instance is reused across activities; only its activity field changes.
	 */
	private static MenuManager instance;
	/**
	 * Set to null by hideMenu; a popup closed by an outside touch keeps its reference until the
	 * next hideMenu.
	 */
	private PopupWindow popupWindow;
	private Activity activity;
	
	private MenuManager(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Dismisses the popup first, then chooses the target screen by the clicked view's id and
	 * records an analytics event for every item except help.
	 */
	class MainMenuListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			hideMenu();
			Intent intent = null;
			switch(v.getId()){
			case R.id.layout_nearby:
				activity.startActivity(new Intent(activity, NearByActivity.class));
				MobclickAgent.onEvent(activity, "menu_nearby");
				break;
			case R.id.layout_add_friend:
				activity.startActivity(new Intent(activity, AddContactActivity.class));
				MobclickAgent.onEvent(activity, "menu_add_friend");
				break;
			case R.id.layout_create_activity:
				intent = new Intent(v.getContext(), WebViewActivity.class);
				// Both web pages take their base URL from the gcwds.server system property, each
				// with a different default.
				intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://pc.company.example") + "/pages/activity/create");
				activity.startActivity(intent);
				MobclickAgent.onEvent(activity, "menu_create_activity");
				break;
			case R.id.layout_create_group:
				activity.startActivity(new Intent(v.getContext(), GroupCreateActivity.class));
				MobclickAgent.onEvent(activity, "menu_create_group");
				break;
			case R.id.layout_help_feedback:
				intent = new Intent(v.getContext(), WebViewActivity.class);
				// The current time in milliseconds is appended as the query string, so each open
				// requests a different URL.
				intent.putExtra("bundle_url", System.getProperty("gcwds.server", "http://www.company.example") + "/html/app/apphelp/list.html?" + System.currentTimeMillis());
				activity.startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * 创建主页面弹出式菜单
	 */
	private void createMainMenu(){
		View contentView = View.inflate(activity, R.layout.menu_main, null);
		// Any touch reaching the content view dismisses the popup; returning false leaves the
		// event unconsumed.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
		// Fixed 175 dp width; height follows the content.
		popupWindow = new PopupWindow(contentView, UnitHelper.dip2px(activity, 175), LayoutParams.WRAP_CONTENT);
		// A transparent background drawable, together with outside touchability, lets a touch
		// outside the menu close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		//这里设置focusable之后，点击范围之外的地方popupwindow会消失
		popupWindow.setFocusable(true);
		
		// One listener serves all five items and dispatches on view id.
		MainMenuListener menuListener = new MainMenuListener();
		RelativeLayout layout_add_friend = (RelativeLayout) contentView.findViewById(R.id.layout_add_friend);
		layout_add_friend.setOnClickListener(menuListener);
		
		RelativeLayout layout_create_activity = (RelativeLayout) contentView.findViewById(R.id.layout_create_activity);
		layout_create_activity.setOnClickListener(menuListener);
		
		RelativeLayout layout_nearby = (RelativeLayout) contentView.findViewById(R.id.layout_nearby);
		layout_nearby.setOnClickListener(menuListener);
		
		RelativeLayout layout_create_group = (RelativeLayout) contentView.findViewById(R.id.layout_create_group);
		layout_create_group.setOnClickListener(menuListener);
		
		RelativeLayout layout_help_feedback = (RelativeLayout) contentView.findViewById(R.id.layout_help_feedback);
		layout_help_feedback.setOnClickListener(menuListener);
		
	}
	
	/**
	 * 创建针对WebView的弹出式菜单
	 * @param onClickListener
	 */
	private void createWebViewMenu(View.OnClickListener onClickListener){
		// Same popup settings as the main menu, but all five items report to the caller's
		// listener, which must tell them apart by id.
		View contentView = View.inflate(activity, R.layout.menu_webview, null);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
		popupWindow = new PopupWindow(contentView, UnitHelper.dip2px(activity, 175), LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		RelativeLayout layout_forward = (RelativeLayout) contentView.findViewById(R.id.layout_forward);
		layout_forward.setOnClickListener(onClickListener);
		
		RelativeLayout layout_share = (RelativeLayout) contentView.findViewById(R.id.layout_share);
		layout_share.setOnClickListener(onClickListener);
		
		RelativeLayout layout_copy = (RelativeLayout) contentView.findViewById(R.id.layout_copy);
		layout_copy.setOnClickListener(onClickListener);
		
		RelativeLayout layout_open_in_browser = (RelativeLayout) contentView.findViewById(R.id.layout_open_in_browser);
		layout_open_in_browser.setOnClickListener(onClickListener);
		
		RelativeLayout layout_refresh = (RelativeLayout) contentView.findViewById(R.id.layout_refresh);
		layout_refresh.setOnClickListener(onClickListener);
	}

	/**
	 * 创建联系人基础信息菜单
	 * @param onClickListener
	 * @param isFriend
	 * @param isInBlackList
	 */
	private void createProfileMenu(View.OnClickListener onClickListener, boolean isFriend, boolean isInBlackList){
		// All four items share the caller's listener; which of them appear depends on isFriend and
		// isInBlackList.
		View contentView = View.inflate(activity, R.layout.menu_profile, null);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
		popupWindow = new PopupWindow(contentView, UnitHelper.dip2px(activity, 175), LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		RelativeLayout layout_set_remark_name = (RelativeLayout) contentView.findViewById(R.id.layout_set_remark_name);
		layout_set_remark_name.setOnClickListener(onClickListener);
		
		RelativeLayout layout_delete_contact = (RelativeLayout) contentView.findViewById(R.id.layout_delete_contact);
		layout_delete_contact.setOnClickListener(onClickListener);
		
		RelativeLayout layout_add_to_blacklist = (RelativeLayout) contentView.findViewById(R.id.layout_add_to_blacklist);
		layout_add_to_blacklist.setOnClickListener(onClickListener);
		
		RelativeLayout layout_remove_from_blacklist = (RelativeLayout) contentView.findViewById(R.id.layout_remove_from_blacklist);
		layout_remove_from_blacklist.setOnClickListener(onClickListener);
		
		// For a non-friend both the delete item and its divider are hidden, so no empty separator
		// remains.
		if(!isFriend){
			//隐藏删除好友按钮，并隐藏分割线
			layout_delete_contact.setVisibility(View.GONE);
			contentView.findViewById(R.id.delete_contact_spliter).setVisibility(View.GONE);
		}
		//如果添加黑名单，则显示取消黑名单
		if(isInBlackList){
			//所以不需要添加按钮
			layout_add_to_blacklist.setVisibility(View.GONE);
			//所以需要移除按钮
			layout_remove_from_blacklist.setVisibility(View.VISIBLE);
		}else{
			//所以需要添加按钮
			layout_add_to_blacklist.setVisibility(View.VISIBLE);
			//所以不需要移除按钮
			layout_remove_from_blacklist.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 弹出主页面对应的菜单
	 */
	public void showMainMenu(View anchor){
		// Hiding first dismisses any earlier popup before the field is replaced; otherwise it
		// would stay on screen with no reference left to close it.
		hideMenu();
		createMainMenu();
		// Example: with the anchor's left edge at x, the 175 dp menu spans x minus 135 dp to x
		// plus 40 dp, so it overhangs to the left.
		popupWindow.showAsDropDown(anchor, -UnitHelper.dip2px(activity, 135), 0);
	}
	
	/**
	 * 弹出指定WebView对应的菜单
	 */
	public void showWebViewMenu(View anchor, View.OnClickListener onClickListener){
		hideMenu();
		createWebViewMenu(onClickListener);
		popupWindow.showAsDropDown(anchor, -UnitHelper.dip2px(activity, 135), 0);
	}
	
	/**
	 * 弹出联系人基础信息菜单
	 * @param onClickListener
	 */
	public void showProfileMenu(View anchor, View.OnClickListener onClickListener, boolean isFriend, boolean isInBlackList){
		hideMenu();
		createProfileMenu(onClickListener, isFriend, isInBlackList);
		popupWindow.showAsDropDown(anchor, -UnitHelper.dip2px(activity, 135), 0);
	}
	
	/**
	 * 从屏幕中隐藏popupwindow
	 */
	public void hideMenu(){
		// Repeated calls do nothing once the field is null.
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * 必须以Activity为参数，否则不同Activity显示菜单会出现问题
	 * @param activity
	 * @return
	 */
	public static synchronized MenuManager getInstance(Activity activity){
		// The first call stores whatever activity it gets, even null; later calls replace it only
		// with a non-null activity, so menus inflate with and start screens from the most recent
		// caller.
		if(instance == null){
			instance = new MenuManager(activity);
		}else if(activity != null){
			// 切换到当前调用的Activity
			instance.activity = activity;
		}
		return instance;
	}
}
