/*
 * Shows popup menus anchored to a view, for the main screen, a web page screen and a user profile.
 * One shared instance holds a single PopupWindow, so only one menu exists at a time. The main and
 * web menus are rebuilt unless a popup is already showing; the profile menu is rebuilt every time.
 * hideMenu dismisses the popup and clears the field. Main-menu items open screens from the bound
 * activity and log an analytics event, while the web and profile menus send clicks to a listener
 * the caller supplies.
 */
package com.dorvonia.gcwds.logic;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.AddContactActivity;
import com.dorvonia.gcwds.activity.GroupCreateActivity;
import com.dorvonia.gcwds.activity.NearByActivity;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class MenuLogic {
	private static final int REQUEST_CONTACT = 1;
	private static MenuLogic instance;
	private Activity context;
	private int screenWidth;
	/**
	 * The popup currently built, of whichever kind. It is null after hideMenu.
	 */
	private PopupWindow popupwindow;
	
	private MenuLogic(Activity activity) {
		this.context = activity;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.screenWidth = metric.widthPixels;
	}
	
	/**
	 * Every call binds the shared instance to the activity passed in, so menus use the caller's
	 * activity.
	 */
	public static MenuLogic getInstance(Activity activity) {
		// Only the first call creates the instance and measures screenWidth. Later calls change
		// just the bound activity.
		if (null == instance) {
			instance = new MenuLogic(activity);
		} else {
			instance.context = activity;
		}
		return instance;
	}
	
	/**
	 * All four items share one MainMenuListener, which starts the chosen screen and then hides the
	 * menu.
	 */
	private void initMainMenu() {
		View view = View.inflate(context, R.layout.menu_main, null);
		RelativeLayout add_friend = (RelativeLayout) view.findViewById(R.id.add_friend);
		RelativeLayout create_activity = (RelativeLayout) view.findViewById(R.id.create_activity);
		RelativeLayout nearby = (RelativeLayout) view.findViewById(R.id.nearby);
		RelativeLayout new_group = (RelativeLayout) view.findViewById(R.id.new_group);
		MainMenuListener listener = new MainMenuListener();
		add_friend.setOnClickListener(listener);
		create_activity.setOnClickListener(listener);
		new_group.setOnClickListener(listener);
		nearby.setOnClickListener(listener);
		
		// The popup is sized to its content and made outside-touchable and focusable.
		popupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		
		// Any touch delivered to the content view hides the menu. Returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
	}
	
	/**
	 * The caller's listener receives all five item clicks. This method does not add a hideMenu
	 * call for those clicks.
	 */
	private void initWebviewMenu(OnClickListener listener) {
		View view = View.inflate(context, R.layout.menu_webview, null);
		RelativeLayout forward = (RelativeLayout) view.findViewById(R.id.forward);
		RelativeLayout share = (RelativeLayout) view.findViewById(R.id.share);
		RelativeLayout copy = (RelativeLayout) view.findViewById(R.id.copy);
		RelativeLayout open_in_browser = (RelativeLayout) view.findViewById(R.id.open_in_browser);
		RelativeLayout refresh = (RelativeLayout) view.findViewById(R.id.refresh);
		forward.setOnClickListener(listener);
		share.setOnClickListener(listener);
		copy.setOnClickListener(listener);
		open_in_browser.setOnClickListener(listener);
		refresh.setOnClickListener(listener);
		
		popupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		
		view.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
	}
	
	/**
	 * 主页面菜单
	 */
	public void showMainMenu(View anchor) {
		// A new popup is built unless a showing one is held. hideMenu clears the field, so the next show
		// builds a fresh one.
		if (null == popupwindow || !popupwindow.isShowing()) {
			initMainMenu();
		}
		popupwindow.showAsDropDown(anchor, 0, 0);
	}
	
	public void showWebviewMenu(View anchor, OnClickListener listener) {
		// While a popup is showing, it is shown again as is, so a listener passed at that moment
		// is not attached.
		if (null == popupwindow || !popupwindow.isShowing()) {
			initWebviewMenu(listener);
		}
		popupwindow.showAsDropDown(anchor, 0, 0);
	}
	
	public void hideMenu() {
		// Does nothing when no popup is held.
		if (null != popupwindow) {
			popupwindow.dismiss();
			popupwindow = null;
		}
	}
	
	/**
	 * 显示用户菜单
	 * 
	 * @param curView
	 *            需要在其周围显示
	 */
	public void showProfileMenu(View curView, OnClickListener listener, boolean isFriend, boolean isInBlackList) {
		// Any existing popup is dismissed first, so the isFriend and isInBlackList flags are
		// applied on every show.
		if (null != popupwindow) {
			popupwindow.dismiss();
			popupwindow = null;
		}

		initProfileMenu(listener, isFriend, isInBlackList);
		popupwindow.showAsDropDown(curView, 0, 0);
	}
	
	private void initProfileMenu(OnClickListener listener, boolean isFriend, boolean isInBlackList) {
		View view = View.inflate(context, R.layout.menu_profile, null);
		RelativeLayout set_name2 = (RelativeLayout) view.findViewById(R.id.set_name2);
		RelativeLayout rl_add_to_blacklist = (RelativeLayout) view.findViewById(R.id.rl_add_to_blacklist);
		RelativeLayout rl_remove_from_blacklist = (RelativeLayout) view.findViewById(R.id.rl_remove_from_blacklist);
		RelativeLayout delete_contact = (RelativeLayout) view.findViewById(R.id.delete_contact);
		set_name2.setOnClickListener(listener);
		rl_add_to_blacklist.setOnClickListener(listener);
		delete_contact.setOnClickListener(listener);
		rl_remove_from_blacklist.setOnClickListener(listener);

		// 如果不是好友，隐藏删除好友
		if (!isFriend) {
			delete_contact.setVisibility(View.GONE);
			view.findViewById(R.id.delete_contact_spliter).setVisibility(View.GONE);
		}
		// Exactly one of the add-to-blacklist and remove-from-blacklist rows is visible, chosen by
		// isInBlackList.
		if (isInBlackList) {
			rl_add_to_blacklist.setVisibility(View.GONE);
			rl_remove_from_blacklist.setVisibility(View.VISIBLE);
		} else {
			rl_add_to_blacklist.setVisibility(View.VISIBLE);
			rl_remove_from_blacklist.setVisibility(View.GONE);
		}
		popupwindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		
		view.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				return false;
			}
		});
	}

	/**
	 * The inner class reads the outer context, so screens are started from the activity most
	 * recently passed to getInstance.
	 */
	class MainMenuListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_friend:// 添加好友
			{
				Intent intent = new Intent(context, AddContactActivity.class);
				context.startActivity(intent);		
				MobclickAgent.onEvent(context, "menu_add_friend");
			}
			break;
			case R.id.create_activity:// 发布活动
			{						
				// The intent is built from the clicked view's context but started through the
				// bound activity.
				Intent intent = new Intent(v.getContext(), WebViewActivity.class);
				// The page to load is passed in the bundle_url extra.
				intent.putExtra("bundle_url", "http://pc.app.example/pages/activity/create");
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "menu_create_activity");
			}
			break;
			case R.id.new_group: // 创建群聊   					
			{
				Intent intent = new Intent(v.getContext(), GroupCreateActivity.class);
				context.startActivity(intent);		
				MobclickAgent.onEvent(context, "menu_create_group");
			}
			break;
			case R.id.nearby: // 附近
			{
				Intent intent = new Intent(context, NearByActivity.class);
				context.startActivity(intent);
				MobclickAgent.onEvent(context, "menu_nearby");
			}
			break;
			default:
				break;
			}
			// Runs after every click, including ids that match no case, so the menu always closes.
			hideMenu();
		}			
	}
}
