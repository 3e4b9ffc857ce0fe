/*
 * Builds a VideoTask from the given video details and adds it to the VideoDownloadManager queue. A
 * duplicate task or any other failure is only printed, so callers get no signal.
 */
package com.dorvonia.gcwds.logic;

import com.dorvonia.gcwds.logic.video.VideoTask;
import com.dorvonia.lib.download.exceptions.TaskExistsException;

public class PlayLogic {
	public static void downloadTask(String url, String videoName, String logo_url, String isFree, String itemStatus, String imageName, String introduction, boolean from_public){
		try {
			VideoTask task = new VideoTask(url, videoName, logo_url, isFree, itemStatus, imageName, introduction, from_public);
			try {
				VideoDownloadManager.getInstance().addTask(task);
			} catch (TaskExistsException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
