/*
 * Describes one video download, identified by vid and vid2 from a named source, and persisted as a
 * single delimited string through serialize() and unserialize(). Before the download starts,
 * before() selects a resolver for the source; the resolver writes url and path onto this task, and
 * those are copied into the library's DownloadItem. After a successful resolve the download
 * manager saves all tasks, which again goes through serialize().
 */
package com.dorvonia.gcwds.logic.video;

import android.util.Log;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.logic.VideoDownloadManager;
import com.dorvonia.gcwds.logic.video.resolver.Resolver56;
import com.dorvonia.lib.download.DownloadItem;
import com.dorvonia.lib.download.DownloadTask;
import com.dorvonia.lib.download.Status;
import com.dorvonia.lib.download.exceptions.CannotSerializeException;
import com.dorvonia.lib.download.exceptions.ResolverNotFoundException;

import java.io.File;

public class VideoTask extends DownloadTask {

	private final static String TAG = "VideoTask";
	
	/**
	 * Field separator for serialize() and unserialize(); it contains no regex metacharacters, so
	 * String.split matches it literally.
	 */
	private final static String spliter = ",,@,,";
	
	private String url;
	private String vid;
	private String vid2;
	private String icon;
	private String name;
	private String path;
	/**
	 * Both constructors overwrite this default, so a null source reaches initResolver and its
	 * exception is reported by before() through onFail.
	 */
	private String from = "56";
	
	//时长
	private String duration;

	private TaskResolverInterface resolver;
	
	private boolean complete = false;
	
	public VideoTask(String aVid, String aFrom, String aVid2, String aIcon, String aName, String aDuration) {
		vid = aVid;
		from = aFrom;
		vid2 = aVid2;
		icon = aIcon;
		name = aName;
		duration = aDuration;
		
		complete = false;
	}

	public VideoTask(String aVid, String aFrom, String aVid2, String aIcon, String aName, String aPath, String aDuration, boolean comp) {
		vid = aVid;
		from = aFrom;
		vid2 = aVid2;
		icon = aIcon;
		name = aName;
		path = aPath;
		duration = aDuration;
		
		complete = comp;
	}

	public String getIcon() {
		return icon;
	}

	public String getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getFrom() {
		return from;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public String getVid() {
		return vid;
	}

	public String getVid2() {
		return vid2;
	}

	/**
	 * Only the source "56" has a resolver; any other source throws, and before() turns that into a
	 * failure callback.
	 */
	private void initResolver() throws ResolverNotFoundException {
		if (from.equals("56"))
			resolver = new Resolver56();
		else
			throw new ResolverNotFoundException();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 序列化
	 */
	public String serialize() {
		// Field order is the storage format: 0 icon, 1 name, 2 path, 3 status, 4 empty, 5 source,
		// 6 vid, 7 vid2, 8 complete, 9 duration. With no DownloadItem, status is SUCCESS when a
		// file exists at path, otherwise PENDING. Null fields are written as the text "null" by
		// StringBuilder.
		String[] ts = new String[] {
			this.icon, 
			this.name, 
			this.path,
			this.getDownloadItem() == null? (new File(path).exists())? Status.SUCCESS.name() : Status.PENDING.name() : this.getDownloadItem().getStatus().name(), 
			"",
			this.from,
			this.vid,
			this.vid2,
			(this.complete?"true":"false"),
			this.duration,
		};
		return join(ts, spliter);
	}
	
	/**
	 * Appends every element followed by the separator, then removes the final separator: ["a","b"]
	 * with ",," gives "a,,b,," and then "a,,b"; an empty array gives "".
	 */
	public String join(String[] str, String splitter) {
		StringBuilder sb = new StringBuilder();
		boolean no = true;
		for (String s : str) {
			no = false;
			sb.append(s).append(splitter);
		}
		
		if (!no)
			sb.setLength(sb.length() - splitter.length());
		return sb.toString();
	}
	
	public static VideoTask unserialize(String str) throws CannotSerializeException, ResolverNotFoundException {
		String[] ts = str.split(spliter);
		// At least eight fields are needed because vid2 sits at index 7. Fields 3 and 4 are not
		// read back, so the download status is not restored.
		if (ts.length < 8) {
			System.out.println(ts.length);
			throw new CannotSerializeException();
		}
		// String.split drops trailing empty strings, so an empty duration yields nine fields and
		// falls back to "" below; a missing field 8 compares against false and gives false.
		boolean complete = "true".equals((ts.length >= 9) ? ts[8] : false);
		VideoTask task = new VideoTask(ts[6], ts[5], ts[7], ts[0], ts[1], ts[2], (ts.length >= 10) ? ts[9] : "", complete);
		return task;
	}
	
	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public TaskResolverInterface getResolver() {
		return resolver;
	}

	public void setResolver(TaskResolverInterface resolver) {
		this.resolver = resolver;
	}

	public static String getSpliter() {
		return spliter;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setVid2(String vid2) {
		this.vid2 = vid2;
	}

	@Override
	public void before(final DownloadItem task, final CompleteListener callback) {
		try {
			// The resolver is created lazily on first use, so a resolver set through setResolver
			// is kept.
			if (resolver == null)
				initResolver();
			
			Log.e(TAG, "begin resolve");
			
			resolver.resolve(this, new CompleteListener() {
				@Override
				public void onSuccess() {
					// The resolver has already written url and path onto this task; they are
					// copied into the DownloadItem before the callback lets the download proceed,
					// and all tasks are saved only after that callback returns.
					task.setUrl(url);
					task.setPath(path);
					callback.onSuccess();
					
					VideoDownloadManager.getInstance().saveAllTasks();
				}

				@Override
				public void onFail(String message) {
					callback.onFail(message);
				}
			});
		} catch (Exception e) {
			callback.onFail(e.getMessage());
		}
	}

	@Override
	public String getTaskId() {
		// Example: vid "12" and vid2 "ab" give "12:ab", so tasks with the same pair share an id.
		return vid + ":" + vid2;
	}
	
	public static String buildPath(String aVid, String aType, String aVid2, String aUrl) {
		// Parts are joined with no separator: vid "12", type "56", vid2 "ab" and ".mp4" give
		// DOWN_ROOT + "1256ab.mp4".
		return Constant.DOWN_ROOT + aVid + aType + aVid2 + aUrl;
	}

}
