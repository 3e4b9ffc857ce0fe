/*
 * Binds a list of VideoTask entries to rows of the download list layout, showing each row's icon
 * and name plus either its download status or a delete icon. getView reuses rows through
 * ViewHolder tags and resets the visibilities it depends on, because a recycled row keeps the
 * state of the entry it last showed. The list passed in is held, not copied, so callers change it
 * and then call refresh. refresh posts to the handler, so notifyDataSetChanged runs on the
 * handler's looper under the lock.
 */
package com.dorvonia.gcwds.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.logic.video.VideoTask;
import com.dorvonia.gcwds.helper.ImageLoaderHelper;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.util.ViewUtils;
import com.dorvonia.lib.download.Status;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadAdapter extends BaseAdapter {

	/**
	 * Only message code the handler acts on.
	 */
	private static final int HANDLER_REFRESH_DOOWNLOAD_LIST = 0;
	private Context mContext;
	private List<VideoTask> mList = new ArrayList<VideoTask>();
	/**
	 * Held while notifying the list of changes; only refreshList takes it.
	 */
	private Object lock = new Object();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	/**
	 * When true, rows show the delete icon instead of the download status.
	 */
	private boolean isDelete;

	/**
	 * Uses the shared default display options from ImageLoaderHelper, and delete mode starts off.
	 */
	public DownLoadAdapter(Context con, List<VideoTask> list) {
		mContext = con;
		mList = list;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderHelper.getInstance().getDefaultOptions();
	}

	/**
	 * Builds its own display options instead of the shared defaults: they show the error picture
	 * for an empty or failed icon URI, and they cache loaded icons both in memory and on disk.
	 */
	public DownLoadAdapter(Context con, List<VideoTask> list, boolean isDelete) {
		mContext = con;
		mList = list;
		setDelete(isDelete);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_picture_error)
				.showImageOnFail(R.drawable.ic_picture_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		RelativeLayout image_line;
		RelativeLayout text_line;
		ImageView itemsIcon;
		ImageView cover_image;
		TextView status_text;
		TextView title;
		TextView info_text;
		ImageView deleteIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// On a row's first use, inflate it and cache its child views in a ViewHolder tag so later
		// calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ViewUtils
					.inflaterView(mContext, null, R.layout.item_download);
			holder.image_line = (RelativeLayout) convertView
					.findViewById(R.id.image_line);
			holder.text_line = (RelativeLayout) convertView
					.findViewById(R.id.text_line);
			holder.itemsIcon = (ImageView) convertView.findViewById(R.id.itemsIcon);
			holder.cover_image = (ImageView) convertView
					.findViewById(R.id.cover_image);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);
			holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info_text = (TextView) convertView.findViewById(R.id.info_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoTask entry = mList.get(position);
		if (entry != null) {
			if (entry.getIcon() != null) {
				// An icon containing http is loaded as it is. Any other value is treated as a
				// relative path and prefixed with the gcwds.server system property base and a
				// slash, so an icon of covers/a.png is fetched from the server base followed by
				// /covers/a.png.
				if (entry.getIcon().contains("http")) {
					imageLoader.displayImage(entry.getIcon(), holder.itemsIcon,
							options);
				} else {
					imageLoader.displayImage(System.getProperty("gcwds.server", "http://pic.app.example") + "/"
							+ entry.getIcon(), holder.itemsIcon, options);
				}
			}
			holder.title.setText(entry.getName());
			// In normal mode, status and cover are first reset to visible so that a recycled row
			// hidden by an earlier complete entry shows them again.
			if (!isDelete()) {
				holder.deleteIcon.setVisibility(View.GONE);
				holder.status_text.setVisibility(View.VISIBLE);
				holder.cover_image.setVisibility(View.VISIBLE);
				if (entry.isComplete()) {
					// Duration is held as a millisecond string; dividing by 1000 gives seconds for
					// formatting, so "95000" is shown as 95 seconds.
					int duration = Integer.parseInt(entry.getDuration());
					holder.info_text.setText(Utils.seondFormate(duration / 1000));
					holder.cover_image.setVisibility(View.GONE);
					holder.status_text.setVisibility(View.GONE);
				} else {
					// A task with no download item yet shows as waiting, the same as PENDING.
					if (entry.getDownloadItem() == null) {
						holder.status_text.setText("等待中");
					} else if (entry.getDownloadItem().getStatus() == Status.PENDING) {
						holder.status_text.setText("等待中");
					} else if (entry.getDownloadItem().getStatus() == Status.RUNNING) {
						// If either length is 0, progress can't be computed and division by a zero
						// total is avoided, so calculating is shown.
						if (0 == entry.getDownloadItem().getDownloadLength()
								|| 0 == entry.getDownloadItem().getTotalLength()) {
							holder.status_text.setText("计算中");
						} else {
							// The percentage is truncated toward zero: 250 of 1000 bytes gives 25,
							// and 999 of 1000 gives 99.
							int percentage = (int) ((double) entry
									.getDownloadItem().getDownloadLength()
									/ (double) entry.getDownloadItem()
											.getTotalLength() * 100);
							holder.status_text.setText("下载中" + percentage + "%");
						}
					} else if (entry.getDownloadItem().getStatus() == Status.PAUSED) {
						holder.status_text.setText("暂停中");
					} else if (entry.getDownloadItem().getStatus() == Status.FAILED) {
						holder.status_text.setText("无法下载");
					} else {
						// Any other status hides the cover and status text, as for a complete
						// task.
						holder.cover_image.setVisibility(View.GONE);
						holder.status_text.setVisibility(View.GONE);
					}
				}
			} else {
				// Delete mode shows the delete icon and hides the status text.
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.status_text.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Returns the size in bytes of a regular file at filePath, or 0 when the path is missing or is
	 * a directory.
	 */
	public long getDownloadLength(String filePath) {
		long total = 0;
		File f = new File(filePath);
		if (f.isFile()) {
			total = f.length();
		}
		return total;
	}

	/**
	 * Created without a Looper, so it runs on the looper of the thread that constructs the
	 * adapter; notifyDataSetChanged must reach the UI thread this way.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_REFRESH_DOOWNLOAD_LIST:
					refreshList();
			}
		}

		/**
		 * 通过handler刷新列表
		 */
		private void refreshList() {
			synchronized (lock) {
				DownLoadAdapter.this.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Posts the refresh instead of notifying directly, so callers on other threads hand the update
	 * to the handler's thread.
	 */
	public void refresh() {
		Message msg = Message.obtain();
		msg.arg1 = HANDLER_REFRESH_DOOWNLOAD_LIST;
		handler.sendMessage(msg);
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

}
