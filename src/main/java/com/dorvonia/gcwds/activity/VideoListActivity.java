/*
 * Fetches a paged list of videos for an album or an article from the server and shows them in a
 * grid; tapping a video opens its URL in WebViewActivity. onCreate picks the ID type from the
 * launching intent, onResume sends the first request while offset is still zero, and the scroll
 * listener calls loadMore when the grid rests on its last item and more remain. Both requests
 * rebuild the shared postParameters from type, the ID, request, offset and limit, append parsed
 * items to list and advance offset. Network callbacks report back by posting a Message to handler:
 * arg1 1 refreshes the grid, and arg1 2 shows the text in obj as a toast.
 */
package com.dorvonia.gcwds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.VideoListAdapter;
import com.dorvonia.gcwds.db.VideoList;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.widget.UserToast;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.lib.http.HttpStringCallback;
import com.dorvonia.lib.http.HttpUtil;
import com.dorvonia.protocol.utils.NameValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {


	private String                title;
	private String                level;
	private String                author;
	private String                time;
	private TextView              name_text;
	private TextView              info_text;
	private GridView              grid;
	private List<VideoList>       list             = new ArrayList<VideoList>();
	private SecondaryTitleBarView    titleBar;
	private TextView              nodata_text;
	private String                album_id;//专辑ID
	private String                message_id;//文章ID
	/**
	 * ALBUM and MESSAGE are both the value stored in type and the post parameter name for the
	 * matching ID; LOADMORE tags handler messages sent by loadMore.
	 */
	private final String          ALBUM            = "album_id";
	private final String          MESSAGE          = "message_id";
	private final String          LOADMORE         = "loadMore";

	private VideoListAdapter      adapter;
	private Message               message;
	private Object                breck;
	/**
	 * 视频列表偏移量
	 */
	private int                   offset           = 0;//取得视频列表的游标
	/**
	 * Page size sent with every request. offset grows by the number of items actually returned,
	 * not by limit: a page of 12 followed by a page of 5 leaves offset at 17.
	 */
	private int                   limit            = 12;
	/**
	 * Total count reported by the first response. It stays 0 until a first page succeeds, so the
	 * scroll listener cannot trigger loadMore before then.
	 */
	private int                   total            = 0;
	private List<NameValue>       postParameters   = new ArrayList<NameValue>();
	private ArrayList<String>     objList          = new ArrayList<String>();
	private int                   index            = 0;
	/**
	 * Set by loadMore and cleared in its onFinish callback; the scroll listener reads it so that
	 * only one page request runs at a time.
	 */
	private volatile boolean      loadingMore      = false;


	private String                type;//请求所用的ID类型
	private String                request;//请求参数type的值
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		album_id = getIntent().getStringExtra("album_id"); // 专辑ID
		message_id = getIntent().getStringExtra("message_id"); // 文章ID
		request = getIntent().getStringExtra("request");

		// With neither ID, only a toast is shown: type stays null and no adapter is created.
		if(album_id == null && message_id == null){
			UserToast.show(VideoListActivity.this, "获取视频列表失败, 请稍后重试");
		}
		else {

			// album_id takes precedence when both IDs are present.
			if (album_id!=null) {
				type = ALBUM;
			}
			else {
				type = MESSAGE;
			}

			adapter = new VideoListAdapter(VideoListActivity.this, list);
			grid.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// offset is still 0 only before any page has arrived. Once a first page of, say, 12 items
		// has loaded, offset is 12, so returning from a video does not refetch.
		if (offset == 0) {
			getViedoList();
		}
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.titlebar);
		titleBar.hideTitle();
		titleBar.hideRightImage();
		grid = (GridView) findViewById(R.id.gridview);
		name_text = (TextView) findViewById(R.id.name);
		info_text = (TextView) findViewById(R.id.info);
		nodata_text = (TextView)findViewById(R.id.nodata_text);
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_album);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// adapter is null when the screen was opened without an ID, so taps are ignored in
				// that case.
				if (adapter != null && adapter.getItem(position) != null) {
					VideoList video = adapter.getItem(position);
					Intent intent = new Intent(VideoListActivity.this, WebViewActivity.class);
					intent.putExtra("bundle_url", video.getVideo_url());
					startActivity(intent);
				}
			}
		});

		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops, while the server reports more items than are
				// held and no page request is pending.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				        && total > list.size() && !loadingMore) {
					int lastVisibleIndex = grid.getLastVisiblePosition();
					// Loads only when the last held item is visible. For example, with 12 items
					// loaded and total 30, position 11 on screen triggers the next page.
					if (lastVisibleIndex == list.size() - 1) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Only album_id is passed, so screens opened this way always request by album.
	 */
	public static void getVideoListActivity(Context context,String album_id,String request){
		Intent intent = new Intent(context,VideoListActivity.class);
		intent.putExtra("album_id", album_id);
		intent.putExtra("request",request);
		context.startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 1) {
				// First-page messages carry no obj, so only they fill the header and the
				// empty-state text; load-more messages just refresh the grid.
				if (!LOADMORE.equals(msg.obj)) {


					name_text.setText(title);
					info_text.setText("更新于  " + time);
					// The placeholder appears only when the first page parsed to no items.
					if (list.size() <= 0) {
						nodata_text.setVisibility(View.VISIBLE);
					}
				}//end if
				adapter.notifyDataSetChanged();
			}//end if
			else if (msg.arg1 == 2 && msg.obj != null) {
				UserToast.show(VideoListActivity.this, msg.obj.toString());
			}
		}
	};

	/**
	 * 第一次请求视频列表
	 */
	private void getViedoList() {
		// The parameter list is shared with loadMore, so it is cleared before being rebuilt.
		postParameters.clear();
		if (ALBUM.equals(type)) {
			postParameters.add(new NameValue(ALBUM, album_id));
		}
		else if (MESSAGE.equals(type)) {
			postParameters.add(new NameValue(MESSAGE,message_id));
		}

		postParameters.add(new NameValue("type", request));
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));

		// The server base URL comes from the gcwds.server system property, with a fixed default
		// when that property is unset.
		HttpUtil.post(System.getProperty("gcwds.server", "http://portal.example") + "/api/album-video.php", postParameters, false, new HttpStringCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int success = jsonObject.getInt("success");
					if (success == 1) {
						title = jsonObject.getString("title");
						level = jsonObject.getString("level");
						author = jsonObject.getString("author");
						time = jsonObject.getString("last_update");
						total = jsonObject.getInt("total");

						JSONArray array = jsonObject.getJSONArray("items");
						// Clearing before merge makes the first page replace anything held from an
						// earlier load.
						list.clear();
						merge(array);
						offset += array.length();

						message = handler.obtainMessage();
						message.arg1 = 1;
						handler.sendMessage(message);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					// A malformed response takes the same path as a network failure and shows the
					// failure toast.
					onFailure(statusCode, response, e);
				}
			}

			@Override
			public void onFailure(int statusCode, String response, Throwable error) {
				message = handler.obtainMessage();
				message.arg1 = 2;
				message.obj = "获取视频失败,请稍后再试!";
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * JSONArray转视频列表
	 *
	 * @param array
	 */
	private void merge(JSONArray array) {
		// Each item is parsed on its own, so an item missing any field is skipped while the rest
		// are still added. offset still advances by array.length(), so the server cursor moves
		// past skipped items.
		for (int index = 0; index < array.length(); ++index) {
			try {
				JSONObject obj = array.getJSONObject(index);
				VideoList svlist = new VideoList();
				svlist.setTitle(obj.getString("title"));
				svlist.setDuration(obj.getString("duration"));
				svlist.setImage(obj.getString("image"));
				svlist.setVid(obj.getString("vid"));
				svlist.setVid2(obj.getString("vid2"));
				svlist.setVideo_url(obj.getString("video_url"));
				list.add(svlist);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上划请求更多的视频
	 */
	private void loadMore() {
		// Set before the request is sent, so further idle scroll events at the bottom do not start
		// a second request.
		loadingMore = true;
		postParameters.clear();
		if (ALBUM.equals(type)) {
			postParameters.add(new NameValue(ALBUM, album_id));
		}
		else if (MESSAGE.equals(type)) {
			postParameters.add(new NameValue(MESSAGE,message_id));
		}

		postParameters.add(new NameValue("type", request));
		postParameters.add(new NameValue("offset", offset + ""));
		postParameters.add(new NameValue("limit", limit + ""));

		HttpUtil.post(System.getProperty("gcwds.server", "http://portal.example") + "/api/album-video.php", postParameters, false, new HttpStringCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int success = jsonObject.getInt("success");
					if (success == 1) {
						JSONArray array = jsonObject.getJSONArray("items");
						// An empty page sends no message, so the grid stays unchanged.
						if (array != null && array.length() > 0) {
							merge(array);
							offset += array.length();

							message = handler.obtainMessage();
							message.arg1 = 1;
							message.obj = "loadMore";
							handler.sendMessage(message);
						}
					}
					else {
						// Any success value other than 1 goes through onFailure and shows the "no
						// more videos" toast.
						onFailure(200, response, null);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String response, Throwable error) {
				message = handler.obtainMessage();
				message.arg1 = 2;
				message.obj = "没有更多的视频!";
				handler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				// Clearing the flag here lets the next idle scroll at the bottom request another
				// page.
				loadingMore = false;
			}
		});
	}//end load more


}
