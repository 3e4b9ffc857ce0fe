/*
 * Shows a paged list of music video albums fetched by POST from the server. Every resume rebuilds
 * the adapter and shows the cached first-page response from shared preferences; only the first
 * resume of a fragment instance also requests a fresh first page. HTTP callbacks parse items into
 * the staging list list2 under its lock, then post a message. A main-looper handler copies list2
 * into nList, which backs the adapter, and ends the pull animations. Pulling down reloads from
 * offset 0 and replaces the list, while pulling up appends the next page; offset keeps the count
 * of items held in list2.
 */
package com.dorvonia.gcwds.fragment.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.activity.VideoListActivity;
import com.dorvonia.gcwds.adapter.VideoAdapter;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.db.Teach;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.framework.BaseFragment;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.pullview.AbPullToRefreshView;
import com.dorvonia.lib.http.HttpStringCallback;
import com.dorvonia.lib.http.HttpUtil;
import com.dorvonia.protocol.utils.NameValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐视频界面，首次进入时通过接口获取数据
 */
public class VideoFragment extends BaseFragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private ListView new_listView;// 最新教学
	private VideoAdapter nAdapter;
	private List<Teach> nList;
	/**
	 * This is the number of items already loaded, which is also the next page's start. It is set
	 * on each replace and advanced on each append.
	 */
	private int offset = 0;// 新的记录偏移位置
	/**
	 * Page size is sent with every request.
	 */
	private int limit = 12;// 获取新的记录条数
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * This shared-preferences key holds the raw body of the last first-page response from
	 * getNewMusic.
	 */
	private final String NEW_MUSIC_KEY = "new_music_key";
	private boolean isFirst = true;// 是否第一次
	/**
	 * This list is shared by all three requests and is cleared and rebuilt before each one.
	 */
	private List<NameValue> postParameters = new ArrayList<NameValue>();
	/**
	 * This is the staging list filled from network callbacks. Access is synchronized on it, and
	 * the handler copies it into nList.
	 */
	private List<Teach> list2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new_listView = (ListView) getView().findViewById(R.id.new_listView);
		mAbPullToRefreshView = (AbPullToRefreshView) getView().findViewById(
				R.id.abPullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.animation_progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.animation_progress_circular));
		new_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the album's video list with the album id and the fixed type "music".
				String album_id = nAdapter.getItem(position)
						.getAlbum_id();
				VideoListActivity.getVideoListActivity(getActivity(), album_id,
						"music");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {
		// Fresh lists and a fresh adapter are made on every resume. The cached response then
		// refills them, and it also resets offset to the cached item count.
		nList = new ArrayList<Teach>();
		list2 = new ArrayList<Teach>();
		nAdapter = new VideoAdapter(getActivity(), nList);
		new_listView.setAdapter(nAdapter);
		Utils.setListViewHeight(new_listView);
		String new_content = SharedPreferencesHelper.getString(NEW_MUSIC_KEY, "");
		// With no cached body yet, the list stays empty until the first network reply.
		if (!TextUtils.isEmpty(new_content)) {
			showNewData(new_content);
		}

		// isFirst is an instance field, so later resumes of the same fragment show only the cache
		// and a pull refresh.
		if (isFirst) {
			getNewMusic();
			isFirst = false;
		}
	}

	private void showNewData(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// A success value other than 1 sends no message. A JSON exception is logged, and no
			// message is sent.
			int success = jsonObject.getInt("success");
			if (success == 1) {
				synchronized (list2) {
					list2.clear();
					JSONArray items = jsonObject.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject albumItem = items.getJSONObject(i);
						Teach item = new Teach();
						item.setAlbum_id(albumItem.getString("album_id"));
						item.setImage(albumItem.getString("image"));
						item.setSummary(albumItem.getString("summary"));
						item.setTitle(albumItem.getString("title"));
						list2.add(item);
					}
					// 列表已被替换，偏移量等于当前条数
					offset = items.length();
				}
				Message message = mHandler.obtainMessage();
				// arg1 1 tells the handler to notify the adapter and measure the list height
				// again.
				message.arg1 = 1;
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
	}

	/**
	 * For every message, the handler ends both the footer and header animations and copies list2
	 * into nList. Only arg1 1 also calls notifyDataSetChanged and setListViewHeight, so a failure
	 * message (arg1 2) updates nothing on screen.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mAbPullToRefreshView.onFooterLoadFinish();
			mAbPullToRefreshView.onHeaderRefreshFinish();
			synchronized (list2) {
				nList.clear();
				nList.addAll(list2);
			}
			if (msg.arg1 == 1) {
				nAdapter.notifyDataSetChanged();
				try {
					Utils.setListViewHeight(new_listView);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}
	};

	private void getNewMusic() {
		// 返回结果会替换整个列表，从第一页开始请求
		int requestOffset = 0;
		postParameters.clear();
		if (CurrentUser.getUser() != null) {
			postParameters.add(new NameValue("user_id",
					CurrentUser.getUser().getId() + ""));
		}
		if (null != Utils.getDeviceId(getActivity())) {
			postParameters.add(new NameValue("device_id",
					Utils.getDeviceId(getActivity())));
		}
		postParameters.add(new NameValue("offset", requestOffset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		// The server base comes from the system property gcwds.server when it is set. The same
		// endpoint serves the first page, refreshes and further pages, with only offset and limit
		// differing.
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.video-app.example") + "/api/video-new-music.php", postParameters, false,
				new HttpStringCallback() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// The body is cached before parsing, so the next init shows it at once,
						// even if success was not 1.
						SharedPreferencesHelper.setString(NEW_MUSIC_KEY, content);
						showNewData(content);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A failure only stops the pull animations through the handler.
						Message message = mHandler.obtainMessage();
						message.arg1 = 2;
						mHandler.sendMessage(message);
					}
				});
	}

	private void loadMore() {
		postParameters.clear();
		if (CurrentUser.getUser() != null) {
			postParameters.add(new NameValue("user_id",
					CurrentUser.getUser().getId() + ""));
		}
		if (null != Utils.getDeviceId(getActivity())) {
			postParameters.add(new NameValue("device_id",
					Utils.getDeviceId(getActivity())));
		}
		// The next page starts after the items already held. For example, after a first page of
		// 12, this asks for 12 items from offset 12; if 5 come back, offset becomes 17.
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.video-app.example") + "/api/video-new-music.php", postParameters, false,
				new HttpStringCallback() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							int success = jsonObject.getInt("success");
							if (success == 1) {
								JSONArray items = jsonObject
										.getJSONArray("items");
								// An empty page sends no message and leaves the list and offset
								// unchanged; it only ends the footer animation.
								if (null != items && items.length() > 0) {
									synchronized (list2) {
										for (int i = 0; i < items.length(); i++) {
											JSONObject albumItem = items
													.getJSONObject(i);
											Teach item = new Teach();
											item.setAlbum_id(albumItem
													.getString("album_id"));
											item.setImage(albumItem
													.getString("image"));
											item.setSummary(albumItem
													.getString("summary"));
											item.setTitle(albumItem
													.getString("title"));
											list2.add(item);
										}
										// offset advances inside the same lock as the append, so
										// it stays equal to list2's size.
										offset += items.length();
									}
									Message message = mHandler.obtainMessage();
									message.arg1 = 1;
									mHandler.sendMessage(message);
								} else {
									mAbPullToRefreshView.onFooterLoadFinish();
								}
							} else {
								// A success value other than 1 only ends the footer animation.
								mAbPullToRefreshView.onFooterLoadFinish();
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
							// A parse error is logged and the footer animation ends. Items added
							// before the error stay in list2, but no message is sent.
							mAbPullToRefreshView.onFooterLoadFinish();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Message message = mHandler.obtainMessage();
						message.arg1 = 2;
						// content goes into obj, but the handler does not read it; the message
						// still ends both animations.
						message.obj = content;
						mHandler.sendMessage(message);
					}
				});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pulling up at the list's end loads the next page.
		loadMore();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pulling down reloads the first page.
		topUpdate();

	}

	/**
	 * 刷新最新的音乐
	 */
	private void topUpdate() {
		// The request starts at 0 and the offset is set to the returned count on success, so it
		// ends equal to the new list size.
		int requestOffset = 0;
		postParameters.clear();
		if (CurrentUser.getUser() != null) {
			postParameters.add(new NameValue("user_id",
					CurrentUser.getUser().getId() + ""));
		}
		if (null != Utils.getDeviceId(getActivity())) {
			postParameters.add(new NameValue("device_id",
					Utils.getDeviceId(getActivity())));
		}
		postParameters.add(new NameValue("offset", requestOffset + ""));
		postParameters.add(new NameValue("limit", limit + ""));
		// On success, the list is replaced the same way as in showNewData, but this response is
		// not written to the cache.
		HttpUtil.post(System.getProperty("gcwds.server", "http://api.video-app.example") + "/api/video-new-music.php", postParameters, false,
				new HttpStringCallback() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							int success = jsonObject.getInt("success");
							if (success == 1) {
								synchronized (list2) {
									list2.clear();
									JSONArray items = jsonObject
											.getJSONArray("items");
									for (int i = 0; i < items.length(); i++) {
										JSONObject albumItem = items
												.getJSONObject(i);
										Teach item = new Teach();
										item.setAlbum_id(albumItem
												.getString("album_id"));
										item.setImage(albumItem
												.getString("image"));
										item.setSummary(albumItem
												.getString("summary"));
										item.setTitle(albumItem
												.getString("title"));
										list2.add(item);
									}
									offset = items.length();
								}
								Message message = mHandler.obtainMessage();
								message.arg1 = 1;
								mHandler.sendMessage(message);
							} else {
								// With any success value other than 1 only the header is stopped
								// here.
								mAbPullToRefreshView.onHeaderRefreshFinish();
								UserToast.show(getActivity(), "更新失败");
							}
						} catch (Exception e) {
							Console.printStackTrace(e);
							// A parse error ends the header animation only.
							mAbPullToRefreshView.onHeaderRefreshFinish();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Message message = mHandler.obtainMessage();
						message.arg1 = 2;
						// A fixed error text is put in obj, and the handler ends both animations.
						message.obj = "读取最热舞曲失败，请稍后重试...";
						mHandler.sendMessage(message);
					}
				});
	}

}
