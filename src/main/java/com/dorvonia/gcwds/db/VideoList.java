package com.dorvonia.gcwds.db;

/**
 * 视频列表项（专辑视频、搜索结果）。
 */
public class VideoList {

	private String title;
	/** 时长，秒 */
	private String duration;
	private String image;
	private String vid;
	private String vid2;
	private String video_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVid2() {
		return vid2;
	}

	public void setVid2(String vid2) {
		this.vid2 = vid2;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}
}
