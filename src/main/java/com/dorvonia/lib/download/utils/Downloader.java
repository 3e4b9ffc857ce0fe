/*
 * Downloads one task's URL into the task's file on its own thread, resuming from the byte count
 * already stored on the task. run copies the url, path and downloaded length out of the shared
 * DownloadItem, then download issues a GET. The total length is filled from the response headers
 * on first contact, the downloaded length is updated after every buffer, and the status ends as
 * SUCCESS, PENDING or FAILED. tryStop, called from another thread, sets a flag that the copy loop
 * checks after each buffer.
 */
package com.dorvonia.lib.download.utils;

import com.dorvonia.lib.download.DownloadItem;
import com.dorvonia.lib.download.DownloadService;
import com.dorvonia.lib.download.Status;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Downloader extends Thread {
    private String url;
    private String file;
    private long from;
    /**
     * Volatile so that a write by the thread calling tryStop is seen by the copy loop.
     */
    private volatile boolean stopping = false;
    /**
     * Becomes true only after a plain GET for a partial file got a 200; only the retry that
     * follows sends a Range header.
     */
    private boolean addFrom = false;

    DownloadItem task;

    public Downloader(DownloadItem task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.url = task.getUrl();
        this.file = task.getPath();
        this.from = task.getDownloadLength();
        download();
    }

    private void download() {
        try {
            System.out.println("from: " + from);
            System.out.println("total: " + task.getTotalLength());
            // A total of 0 means the size is still unknown, so a request is made; otherwise a from
            // already at the total, e.g. 500 of 500, skips the request and marks SUCCESS.
            if (from < task.getTotalLength() || task.getTotalLength() == 0) {
                URL realUrl;
                realUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", "PFVRequest 2.2.13");
                if (addFrom && from > 0) {
                    connection.setRequestProperty("Accept-Ranges", "bytes");
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                int statusCode = connection.getResponseCode();
                // Any code of 300 or more is thrown into the catch below, which sets FAILED when
                // online and PENDING when offline.
                if (statusCode >= 300) {
                    throw new Exception();
                }
                if (statusCode == 200) {
                    if (task.getTotalLength() == 0) {
                        proceed(connection.getHeaderFields());
                    }
                    // To resume, retry once against the final redirected URL, now with a Range
                    // header from the saved offset; addFrom prevents a second retry.
                    if (!addFrom && from > 0) {
                        this.url = connection.getURL().toString();
                        addFrom = true;
                        download();
                        return;
                    }
                    // A 200 body starts at byte 0, so the file is written again from the start.
                    from = 0;
                } else if (statusCode == 206) {
                    if (task.getTotalLength() == 0) {
                        proceed(connection.getHeaderFields());
                    }
                }

                // Appends when resuming and truncates otherwise, e.g. from 4096 after a 206
                // appends, while a 200 resets from to 0 and rewrites the file.
                try (InputStream input = connection.getInputStream();
                     FileOutputStream fileOutput = new FileOutputStream(file, from > 0)) {
                    byte[] buffer = new byte[102400];
                    // Counting starts at from, so the stored length includes the bytes already on
                    // disk.
                    long total = from;
                    // Each pass reads up to 102400 bytes and publishes the new total to the task.
                    do {
                        int len = input.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        total += len;
                        task.setDownloadLength(total);
                        fileOutput.write(buffer, 0, len);
                    } while (!this.stopping);

                    // A PENDING or PAUSED status is left as it is.
                    if (task.getStatus() == Status.PENDING || task.getStatus() == Status.PAUSED) {
                        fileOutput.close();
                        input.close();
                        return;
                    } else {
                        // Success requires an exact match, so a stream ending at 700 of 1000
                        // bytes, or a stop, leaves the task PENDING.
                        if (task.getDownloadLength() == task.getTotalLength()) {
                            task.setStatus(Status.SUCCESS);
                        } else {
                            task.setStatus(Status.PENDING);
                        }
                    }
                    fileOutput.close();
                    input.close();
                }
            } else {
                task.setStatus(Status.SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while offline keep the task PENDING; while online they mark it FAILED.
            if(DownloadService.isOnline()) {
                task.setStatus(Status.FAILED);
            } else {
                task.setStatus(Status.PENDING);
            }
        }
    }

    /**
     * Takes the size after the '/' of Content-Range in preference to Content-Length, e.g. "bytes
     * 100-999/1000" gives 1000; with neither header the total stays 0.
     */
    private void proceed(Map<String, List<String>> hf) {
        long contentLength = 0;
        String contentRange = "";
        for (String key : hf.keySet()) {
            if (key != null && key.equalsIgnoreCase("content-length")) {
                contentLength = Long.parseLong(hf.get(key).get(0));
            }
            if (key != null && key.equalsIgnoreCase("Content-Range")) {
                contentRange = hf.get(key).get(0);
                break;
            }
        }
        if (!contentRange.equals("")) {
            int pos = contentRange.indexOf("/");
            contentLength = Long.parseLong(contentRange.substring(pos + 1));
        }
        task.setTotalLength(contentLength);
    }

    /**
     * Only requests a stop; the loop finishes its current read first, and the thread is not
     * joined.
     */
    public void tryStop() {
        this.stopping = true;
    }
}
