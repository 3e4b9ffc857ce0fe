/*
 * Shows the interest channel list: on every resume it asks the interest service for categories,
 * fills the shared list and adapter with the result, and caches it through the category helper.
 * When the request fails or the response reports no success, it shows the helper's cached
 * categories instead. Rows show a name, a participant count, a thumbnail and an unread marker kept
 * by the helper. Tapping a row marks it read and opens its page, with the target screen chosen by
 * login state, and the subscribe area opens an add page or asks the user to log in.
 */
package com.dorvonia.gcwds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.WebViewActivity;
import com.dorvonia.gcwds.activity.WebViewActivity24;
import com.dorvonia.gcwds.activity.WelcomeInterestActivity;
import com.dorvonia.gcwds.adapter.CommonAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.framework.BaseFragmentActivity;
import com.dorvonia.gcwds.logic.DialogLogic;
import com.dorvonia.gcwds.logic.InterestCategoryHelper;
import com.dorvonia.gcwds.manager.MenuManager;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.PrimaryTitleBarView;
import com.dorvonia.gcwds.view.ViewHolder;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.protocol.message.CategoryInfo;
import com.dorvonia.protocol.message.CsInterestMyCategory;
import com.dorvonia.protocol.message.ScInterestMyCategory;
import com.dorvonia.protocol.service.InterestService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣频道页面
 * 
 */
public class InterestFragment extends BaseFragment {
	public static final String TAG = "InterestFragment";
	private InterestCategoryHelper categoryHelper;
	private ListView lvInterest;
	private RelativeLayout rlSubscribe;
	private CommonAdapter<CategoryInfo> adapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place on the UI thread, so
	 * the adapter keeps the same reference.
	 */
	private List<CategoryInfo> list = new ArrayList<CategoryInfo>();
	private PrimaryTitleBarView titleBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_interest, container,
				false);
		lvInterest = (ListView) view.findViewById(R.id.lv_interest);
		rlSubscribe = (RelativeLayout) view.findViewById(R.id.rl_subscribe);
		titleBar = (PrimaryTitleBarView) view.findViewById(R.id.titlebar);

		// 判断是否已经登录，未登录的话隐藏触发菜单的热点
		if (CurrentUser.isLogin()) {
			// The login state is read only here, when the view is built, so a later login does not
			// reveal the menu hotspot until the view is created again.
			titleBar.showRightImage();
		} else {
			titleBar.hideRightImage();
		}

		categoryHelper = InterestCategoryHelper.getIntance();

		// addListener must run after the views above are found, since it attaches listeners to
		// them.
		addListener();

		adapter = new CommonAdapter<CategoryInfo>(getActivity(), list,
				R.layout.item_interest_list) {
			@Override
			public void convert(ViewHolder holder, CategoryInfo item,
					int position) {
				// Rows are left unbound while the fragment is detached or hidden, since getString
				// below needs an attached fragment.
				if (!isAdded() || !isVisible())
					return;
				try {
					holder.setText(R.id.tv_topic, item.getName());
					// The participate_count string resource is used as a format pattern with the
					// user count as its single argument.
					String participateCount = String.format(
							getString(R.string.participate_count),
							item.getUserCount());
					holder.setText(R.id.tv_participate_count, participateCount);
					ImageLoader.getInstance().displayImage(item.getThumbUrl(),
							(ImageView) holder.getView(R.id.iv_topic),
							ImageLoaderHelper.getInstance().getInterestOptions());

					// Read categories hide the unread marker with INVISIBLE rather than GONE, so
					// the row layout does not shift.
					boolean b = categoryHelper.isRead(item);
					if (b) {
						holder.getView(R.id.tv_unread)
								.setVisibility(View.INVISIBLE);
					} else {
						holder.getView(R.id.tv_unread).setVisibility(
								View.VISIBLE);
					}

				} catch (Exception e) {
					Console.printStackTrace(e);
				}

			}
		};
		lvInterest.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, including after returning from the pages opened by this
		// fragment.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 先从网络获取数据，失败时使用本地缓存
		showProgress(getString(R.string.loading));
		// Both callbacks hide the progress shown above before updating the list.
		getCategoryInfo(new ServiceCallback<ScInterestMyCategory>() {
			@Override
			public void onSuccess(final ScInterestMyCategory interestCategory) {
				Console.d(TAG, "interestCategory is success and it's "
						+ interestCategory);
				hideProgress();
				// A response that arrives but reports failure shows its error text and then uses
				// cached categories, the same as a transport failure.
				if (interestCategory.success) {
					final ArrayList<CategoryInfo> sublist = interestCategory
							.getCategories();
					Console.d(TAG, "sublist is " + sublist);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.clear();
							list.addAll(sublist);
							adapter.notifyDataSetChanged();
							Utils.setListViewHeight(lvInterest);
							// Only the successful branch writes the cache; the two fallback
							// branches only read it.
							categoryHelper.setCache(sublist);
						}
					});
				} else {
					UserToast.show(interestCategory.error);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							list.clear();
							list.addAll(categoryHelper.getAll());
							adapter.notifyDataSetChanged();
							Utils.setListViewHeight(lvInterest);
						}
					});
				}

			}

			@Override
			public void onFail(String url, ProtocolException e, String result) {
				Console.d(TAG, "interestCategory is fail. result is " + result);
				hideProgress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(categoryHelper.getAll());
						adapter.notifyDataSetChanged();
						Utils.setListViewHeight(lvInterest);
					}
				});
			}
		});
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		// 菜单事件
		titleBar.setOnPopupWindowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuManager.getInstance(getActivity()).showMainMenu(v);
			}
		});

		// 订阅按钮
		rlSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap is logged as an analytics event before the login check.
				MobclickAgent.onEvent(getActivity(), "subscribe_channel");
				if (CurrentUser.isLogin()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WebViewActivity.class);
					// The page address is the gcwds.server system property, or a built-in default
					// when it is unset, followed by the add page path.
					intent.putExtra("bundle_url",
							System.getProperty("gcwds.server", "http://www.app-portal.example") + "/app/interest/add.html");
					startActivity(intent);
				} else {

					showLoginDialog();
				}
			}
		});

		lvInterest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryInfo categoryInfo = adapter
						.getItem(position);
				Console.d(TAG, "categoryinfo is " + categoryInfo);
				MobclickAgent.onEvent(getActivity(),
						"channel_" + categoryInfo.getId());
				// Marks the category through the helper and redraws the rows so its unread marker
				// updates at once; this happens even when the category has no URL.
				categoryHelper.update(categoryInfo);
				adapter.notifyDataSetChanged();
				String url = categoryInfo.getUrl();
				Console.d(TAG, "url is " + url);
				// An empty or null URL ends the tap after the read marking, opening nothing.
				if (!TextUtils.isEmpty(url)) {
					// 判断是否登录
					if (CurrentUser.isLogin()) {
						// Logged-in users go straight to the channel page with the category id and
						// URL; others get a welcome screen that receives only the URL.
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								WebViewActivity24.class);
						intent.putExtra("bundle_user_Id", "901");
						intent.putExtra("bundle_category_id",
								categoryInfo.getId());
						intent.putExtra("bundle_url", categoryInfo.getUrl());
						startActivity(intent);

					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								WelcomeInterestActivity.class);
						intent.putExtra("bundle_url", categoryInfo.getUrl());
						startActivity(intent);

					}

				}
			}
		});
	}

	/**
	 * 获取兴趣列表
	 */
	public void getCategoryInfo(final ServiceCallback<ScInterestMyCategory> callback) {
		// Builds the request and adds the user id and session id only for a logged-in user, so
		// guests request categories without them.
		CsInterestMyCategory interestCategory = new CsInterestMyCategory();

		// 如果已经是登录状态，则把sid，userid传过去
		if (CurrentUser.isLogin()) {
			interestCategory.setUserId(CurrentUser.getLongId());
			interestCategory.setSid(CurrentUser.getSessionId());
		}

		// The inner callback passes results through to callback; on success a null callback is
		// simply skipped.
		InterestService.myCategory(interestCategory,
				new ServiceCallback<ScInterestMyCategory>() {

					@Override
					public void onSuccess(ScInterestMyCategory interestMyCategory) {
						if (callback != null) {
							callback.onSuccess(interestMyCategory);
						}

					}

					@Override
					public void onFail(String url, ProtocolException e,
							String result) {
						callback.onFail(url, e, result);
					}
				});

	}

	/**
	 * Does nothing when detached or when the host is not a BaseFragmentActivity; empty or null
	 * text shows the host's default progress instead of a message.
	 */
	public void showProgress(String text) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (activity instanceof BaseFragmentActivity) {
			if (TextUtils.isEmpty(text)) {
				((BaseFragmentActivity) activity).showProgress();
			} else {
				((BaseFragmentActivity) activity).showProgress(text);
			}
		}
	}

	/**
	 * Has the same guards as showProgress, so the network callbacks can call it after the fragment
	 * has left its activity.
	 */
	public void hideProgress() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (activity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) activity).hideProgress();
		}
	}

	/**
	 * 提示登录的dialog
	 */
	private void showLoginDialog() {
		// Builds a one-button alert with an empty title; the OK button dismisses it, and it is
		// marked cancelable.
		final DialogLogic.AlertBuilder builder = new DialogLogic.AlertBuilder(getActivity());
		builder.setTitle("");
		builder.setMessage(getResources().getString(R.string.please_login));
		builder.setButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}

				});
		builder.setCancelable(true);
		builder.show();
	}
}
