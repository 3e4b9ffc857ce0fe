/*
 * Thread that copies one item's URL into its file, resuming from the item's current download
 * length. When resuming, the first request has no Range; a 200 reply repeats the request against
 * the final URL with a Range header, and a 206 reply appends to the file. Each buffer updates the
 * item's length, and tryStop ends the loop after the current buffer. Success needs the length to
 * match the total; a short read or an offline error leaves the item PENDING, and an online error
 * marks it FAILED.
 */
package com.dorvonia.lib.download;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Downloader extends Thread {

	private String url;

	private String file;

	/**
	 * Byte offset to resume from, read from the item at run.
	 */
	private long from;
	
	private boolean stopping = false;
	
	/**
	 * Set after the first 200 reply, so the repeated request carries a Range header.
	 */
	private boolean addFrom = false;
	
	DownloadItem task;

	public Downloader(DownloadItem task) {
		this.task = task;
	}

	@Override
	public void run() {
		url = task.getUrl();
		file = task.getPath();
		from = task.getDownloadLength();
		download();
	}

	private void download() {
		try {
			// A known, nonzero total that is already reached means there is nothing left to fetch.
			if(from >= task.getTotalLength() && task.getTotalLength() != 0) {
				task.setStatus(Status.SUCCESS);
				return;
			}
			URL realUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "PFVRequest 2.2.13");
			if(addFrom && from > 0) {
				connection.setRequestProperty("Accept-Ranges", "bytes");
				connection.setRequestProperty("Range", "bytes=" + from + "-");
			}
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			int statusCode = connection.getResponseCode();
			// Redirects are followed, so any code of 300 or above goes to the catch below.
			if(statusCode >= 300) {
				throw new Exception(statusCode+":"+url);
			}
			if(statusCode == HttpURLConnection.HTTP_OK) {
				if(task.getTotalLength() == 0) {
					proceed(connection.getHeaderFields());
				}
				// Example: with from 500, a 200 reply swaps in the final URL and repeats with
				// "Range: bytes=500-".
				if(!addFrom && from > 0) {
					url = connection.getURL().toString();
					addFrom = true;
					connection.disconnect();
					download();
					return;
				}
				// A 200 response carries the whole file, so writing starts over.
				from = 0;
			} else if(statusCode == HttpURLConnection.HTTP_PARTIAL) {
				if(task.getTotalLength() == 0) {
					proceed(connection.getHeaderFields());
				}
			}
			InputStream input = connection.getInputStream();
			FileOutputStream output = null;
			try {
				// Appends only when resuming; from 0 truncates the file.
				output = new FileOutputStream(file, from > 0);
				byte[] buffer = new byte[1024 * 100];
				long total = from;
				int len = 0;
				while((len = input.read(buffer)) != -1) {
					total += len;
					output.write(buffer, 0, len);
					task.setDownloadLength(total);
					// tryStop writes the flag under the same lock, so this thread sees the change.
					synchronized(this) {
						if(stopping) {
							break;
						}
					}
				}
			} finally {
				try {
					if(output != null) {
						output.close();
					}
				} finally {
					input.close();
				}
			}
			// A PAUSED or PENDING status set by another caller during the loop is kept.
			if(task.getStatus() == Status.PAUSED || task.getStatus() == Status.PENDING) {
				return;
			}
			if(task.getDownloadLength() == task.getTotalLength()) {
				task.setStatus(Status.SUCCESS);
			} else {
				task.setStatus(Status.PENDING);
			}
		} catch(Exception e) {
			e.printStackTrace();
			if(DownloadService.isOnline()) {
				task.setStatus(Status.FAILED);
			} else {
				task.setStatus(Status.PENDING);
			}
		}
	} 

	/**
	 * Content-Range wins: "bytes 500-999/1000" gives 1000. With neither header the total stays 0.
	 */
	private void proceed(Map<String, List<String>> map) {
		String cl = "";
		long totalLength = 0;
		for(String key: map.keySet()) {
			if(key != null && key.equalsIgnoreCase("content-length")) {
				totalLength = Long.parseLong(map.get(key).get(0));
			}
			if(key != null && key.equalsIgnoreCase("Content-Range")) {
				cl = map.get(key).get(0);
				break;
			}
		}
		if(!cl.equals("")) {
			int pos = cl.indexOf("/");
			totalLength = Long.parseLong(cl.substring(pos + 1));
		}
		task.setTotalLength(totalLength);
	}

	public void tryStop() {
		synchronized(this) {
			stopping = true;
		}
	}

}
