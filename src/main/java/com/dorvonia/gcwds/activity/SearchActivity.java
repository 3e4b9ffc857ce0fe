/*
 * Video search screen with two grids: hot keywords and paged results for the typed keyword. Hot
 * keywords are cached in shared preferences as one string joined by "@@" and refetched from the
 * server on each resume. A search, a pull-down refresh and a scroll-triggered load-more all POST
 * keyword, offset and limit to the same endpoint through the shared postParameters list. They
 * parse each item into rlist and advance offset by the number received. Grid updates go through
 * mHandler, and tapping a result opens WebViewActivity with the item's video URL.
 */
package com.dorvonia.gcwds.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.HotSearchAdapter;
import com.dorvonia.gcwds.adapter.VideoListAdapter;
import com.dorvonia.gcwds.db.VideoList;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.gcwds.view.ClearEditText;
import com.dorvonia.gcwds.view.pullview.AbPullToRefreshView;
import com.dorvonia.lib.http.HttpStringCallback;
import com.dorvonia.lib.http.HttpUtil;
import com.dorvonia.protocol.utils.NameValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：搜索页面
 * 
 */
public class SearchActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private ClearEditText serch_edit;
	private RelativeLayout serch_button;
	private GridView hotserch_list;
	private RelativeLayout hotserch_line;
	private GridView grid;
	private RelativeLayout backline;
	/**
	 * Hot keywords backing hAdapter; filled from the cached string in onCreate and replaced by
	 * server keywords in init.
	 */
	private List<String> hList = new ArrayList<String>();
	private HotSearchAdapter hAdapter;
	/**
	 * Search results backing rAdapter; serch and refresh replace its contents, loadMore appends to
	 * it.
	 */
	private List<VideoList> rlist = new ArrayList<VideoList>();
	private VideoListAdapter rAdapter;
	private List<NameValue> postParameters = new ArrayList<NameValue>();
	/**
	 * Count of results received for the current keyword, sent as the next page's start and reset
	 * to 0 by a new search or refresh; e.g. after two full pages of 12 it is 24.
	 */
	private int offset = 0;
	private int limit = 12;
	/**
	 * True while a loadMore request is pending: set in loadMore and cleared in onFinish, so
	 * repeated idle scrolls at the bottom do not start a second page request.
	 */
	private volatile boolean loadingMore = false;
	/**
	 * Result count the server reported for the last first-page search; it stays 0 until then, so
	 * an idle scroll before any results shows the no-more toast.
	 */
	private int total = 0;
	private final String HOT_SERCH_KEY = "HOT_SERCH_KEY";
	private final String SPLITE = "@@";
	/**
	 * Last non-empty text seen by the text watcher; it is not cleared when the box is emptied.
	 */
	private String serchStr;
	private int refreshViewHide = 0;
	/**
	 * Message code that makes mHandler redraw the result grid and show its container.
	 */
	private int refreshViewShow = 1;
	private AbPullToRefreshView mAbPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 热搜
		hAdapter = new HotSearchAdapter(SearchActivity.this, hList);
		// hotserch_list and grid must already be assigned by findViewById; cached keywords appear
		// at once, before init fetches fresh ones on resume.
		hotserch_list.setAdapter(hAdapter);
		// 热搜结果
		rAdapter = new VideoListAdapter(SearchActivity.this, rlist);
		grid.setAdapter(rAdapter);
		String hot_content = SharedPreferencesHelper
				.getString(HOT_SERCH_KEY, "");// 拿取热搜记录，如果有就显示，没有就不管
		if (hot_content != null && !"".equals(hot_content)) {
			showData(hot_content);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches hot keywords every time the screen returns to the foreground, not only on
		// first start.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void showData(String content) {
		// String.split drops trailing empty strings, so the final separator yields no empty item:
		// "a@@b@@" gives [a, b]; the keywords are appended to hList without clearing it first.
		String[] array = content.split(SPLITE);
		for (int i = 0; i < array.length; i++) {
			hList.add(array[i]);
		}
		hAdapter.notifyDataSetChanged();
	}

	@Override
	public void findViewById() {
		serch_edit = (ClearEditText) findViewById(R.id.serch_edit);
		serch_button = (RelativeLayout) findViewById(R.id.serch_button);
		hotserch_list = (GridView) findViewById(R.id.hotserch_list);
		hotserch_line = (RelativeLayout) findViewById(R.id.hotserch_line);
		grid = (GridView) findViewById(R.id.gridview);
		backline = (RelativeLayout) findViewById(R.id.backline);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.animation_progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(
						R.drawable.animation_progress_circular));
		// Footer loading is disabled; paging is driven instead by the grid's scroll listener,
		// which calls loadMore.
		mAbPullToRefreshView.setLoadMoreEnable(false);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void setListener() {
		// 软键盘的搜索按钮
		serch_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false leaves the IME action to default handling, so the
						// keyboard's search key does not start a search here.
						return false;
					}
				});
		serch_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text hides the hot keyword block and records the text in serchStr; clearing
				// the box brings the keywords back and hides the results container.
				if (s != null && s.toString().length() > 0) {
					hotserch_line.setVisibility(View.GONE);
					serchStr = s.toString();
				} else {
					hotserch_line.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		serch_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the box itself, not serchStr, so an emptied box is refused even though
				// serchStr still holds earlier text.
				if (serch_edit.getText().toString() == null
						|| serch_edit.getText().toString().length() == 0) {
					UserToast.show(SearchActivity.this, "请输入想要搜索的词");
				} else {
					// Writing serchStr back fires the watcher again; offset then restarts at the
					// first page, and serch reads the keyword from the box.
					serch_edit.setText(serchStr);
					offset = 0;
					serch();
				}
			}
		});
		hotserch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only fills the box; the watcher hides the keyword block and updates serchStr,
				// and the user still has to press the search button.
				serch_edit.setText(hAdapter.getItem(position).toString());
			}
		});
		backline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoList vl = rAdapter.getItem(position);
				Intent intent = new Intent(SearchActivity.this,
						WebViewActivity.class);
				intent.putExtra("bundle_url", vl.getVideo_url());
				startActivity(intent);
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Checked only when the grid comes to rest: once the loaded count reaches the
					// server total, e.g. total 12 with 12 items loaded, a toast is shown and
					// nothing loads.
					if (total <= rlist.size()) {
						UserToast.show(SearchActivity.this, "已经没有更多的内容了");
						return;
					}
					// 判断滚动到底部
					int lastPosition = grid.getLastVisiblePosition();
					// Asks for the next page only when the last item is visible and no page
					// request is pending; with 12 items the last visible position must be 11.
					if (lastPosition == rlist.size() - 1 && !loadingMore) {
						loadMore();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void init() {
		// The server base comes from the gcwds.server system property, with a built-in default.
		// Only a reply with success 1 and a non-empty keywords array replaces hList and the cache;
		// failures, other codes and empty arrays keep the keywords already shown.
		HttpUtil.get(System.getProperty("gcwds.server", "http://api.videosite.example") + "/api/search-hot.php", new HttpStringCallback() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("热搜", content);
				try {
					JSONObject object = new JSONObject(content);
					int success = object.getInt("success");
					if (success == 1) {
						// Builds the cache string by writing each keyword followed by SPLITE, the
						// format showData splits.
						StringBuffer sb = new StringBuffer();
						JSONArray array = object.getJSONArray("keywords");
						if (array != null && array.length() > 0) {
							hList.clear();
							for (int i = 0; i < array.length(); i++) {
								hList.add(array.getString(i));
								sb.append(array.getString(i));
								sb.append(SPLITE);
							}
							SharedPreferencesHelper.setString(HOT_SERCH_KEY,
									sb.toString());
							hAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg,
					Throwable arg2) {

			}
		});
	}

	// 第一次向服务器发起搜索请求
	private void serch() {
		// postParameters is shared by serch, loadMore and refresh; each clears it and adds
		// keyword, offset and limit in the same order.
		postParameters.clear();
		postParameters.add(new NameValue("keyword", serch_edit.getText()
				.toString()));
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.videosite.example") + "/api/search.php", postParameters, false,
				new HttpStringCallback() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("第一次向服务器发起搜索请求", content);
						try {
							JSONObject object = new JSONObject(content);
							int success = object.getInt("success");
							// A new keyword's reply replaces the earlier results, also when it
							// finds nothing.
							rlist.clear();
							if (success == 1) {
								JSONArray array = object.getJSONArray("items");
								// total is updated only here, by a first-page search; refresh and
								// loadMore leave it unchanged.
								total = object.getInt("total");

								if (array.length() != 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array
												.getJSONObject(i);
										VideoList vl = new VideoList();
										vl.setTitle(json.getString("title"));
										vl.setImage(json.getString("image"));
										vl.setDuration(json.getInt("duration")
												+ "");
										vl.setVid(json.getString("vid"));
										vl.setVid2(json.getString("vid2"));
										vl.setVideo_url(json
												.getString("video_url"));
										rlist.add(vl);
									}
									// offset moves past the items received, e.g. from 0 to 12
									// after a full page; with no items it stays unchanged.
									offset += array.length();
								} else {
									UserToast.show(SearchActivity.this, "没有找到相关内容");
								}
							} else if (success == 0) {
								UserToast.show(SearchActivity.this, "没有找到相关内容");
							}
							// Sent also when nothing was found, so the cleared list is redrawn
							// empty.
							Message msg = new Message();
							msg.what = refreshViewShow;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							UserToast.show(SearchActivity.this, "没有找到相关内容");
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable arg2) {
						UserToast.show(SearchActivity.this, "没有找到相关内容");
					}
				});

	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity.
	 * Each refreshViewShow message redraws the result grid and makes the pull-to-refresh container
	 * visible; the watcher hides it again when the box is cleared.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == refreshViewShow) {
				rAdapter.notifyDataSetChanged();
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 跳转到本页面
	 */
	public static void getSearchActivity(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Footer loading is switched off in findViewById, so paging does not come through this
	 * callback.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

	}

	// 搜索更多内容
	private void loadMore() {
		// The keyword is read from the box again for each page, so editing the box between pages
		// changes the query while offset keeps counting.
		loadingMore = true;
		postParameters.clear();
		postParameters.add(new NameValue("keyword", serch_edit.getText()
				.toString()));
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.videosite.example") + "/api/search.php", postParameters, false,
				new HttpStringCallback() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("加载更多的数据", content);
						try {
							JSONObject object = new JSONObject(content);
							int success = object.getInt("success");
							if (success == 1) {
								JSONArray array = object.getJSONArray("items");
								// Items are appended to rlist, not replacing it; an empty array
								// adds nothing and leaves offset as it is.
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									VideoList vl = new VideoList();
									vl.setTitle(json.getString("title"));
									vl.setImage(json.getString("image"));
									vl.setDuration(json.getInt("duration")
											+ "");
									vl.setVid(json.getString("vid"));
									vl.setVid2(json.getString("vid2"));
									vl.setVideo_url(json.getString("video_url"));
									rlist.add(vl);
								}
								offset += array.length();
								// 更新
								Message msg = new Message();
								msg.what = refreshViewShow;
								mHandler.sendMessage(msg);
							} else if (success == 0) {
								UserToast.show(SearchActivity.this, "没有找到相关内容");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UserToast.show(SearchActivity.this, "没有找到相关内容");
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable arg2) {
						UserToast.show(SearchActivity.this, "没有找到相关内容");
					}

					// Clears the flag that loadMore set, so the scroll listener can request pages
					// again.
					@Override
					public void onFinish() {
						loadingMore = false;
					}
				});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refresh();
	}

	// 下拉刷新数据
	private void refresh() {
		// Restarts from the first page for the keyword in the box; total is not refreshed here.
		offset = 0;
		postParameters.clear();
		postParameters.add(new NameValue("keyword", serch_edit.getText()
				.toString()));
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.videosite.example") + "/api/search.php", postParameters, false,
				new HttpStringCallback() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("顶部更新", content);
						try {
							JSONObject object = new JSONObject(content);
							int success = object.getInt("success");
							if (success == 1) {
								JSONArray array = object.getJSONArray("items");
								// The list is cleared only on success 1, so a refresh that fails
								// or returns another code keeps the old results.
								rlist.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									VideoList vl = new VideoList();
									vl.setTitle(json.getString("title"));
									vl.setImage(json.getString("image"));
									vl.setDuration(json.getInt("duration")
											+ "");
									vl.setVid(json.getString("vid"));
									vl.setVid2(json.getString("vid2"));
									vl.setVideo_url(json.getString("video_url"));
									rlist.add(vl);
								}
								offset += array.length();

								// 更新
								UserToast.show(SearchActivity.this, "搜索结果已经更新");
								Message msg = new Message();
								msg.what = refreshViewShow;
								mHandler.sendMessage(msg);
							} else if (success == 0) {
								UserToast.show(SearchActivity.this, "没有找到相关内容");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UserToast.show(SearchActivity.this, "没有找到相关内容");
						}
						// Runs after the try/catch, so the header spinner stops whether parsing
						// succeeded or threw; onFailure stops it too.
						mAbPullToRefreshView.onHeaderRefreshFinish();
					}

					@Override
					public void onFailure(int statusCode, String error_msg,
							Throwable arg2) {
						mAbPullToRefreshView.onHeaderRefreshFinish();
						UserToast.show(SearchActivity.this, "没有找到相关内容");
					}
				});
	}

}
