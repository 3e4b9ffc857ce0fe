/*
 * Asks the server whether a newer app version exists and downloads the package file. check fills a
 * request with device and build details and passes the reply to a VersionListener. download
 * streams a URL into a file on a ThreadExecutor thread and reports progress, success or failure
 * through a DownloadListener; those callbacks run on that worker thread. getFile picks the
 * destination path and clears any old file there.
 */
package com.dorvonia.gcwds.version;

import android.os.Build;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.ThreadExecutor;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.protocol.message.CsVersion;
import com.dorvonia.protocol.message.ScVersion;
import com.dorvonia.protocol.service.VersionService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class VersionHelper {
    public static final String TAG = "VersionHelper";

    /**
     * All callbacks run on the download's worker thread, so UI code must hand off to the main
     * thread.
     */
    public static interface DownloadListener {
        public void onSuccess(File file);

        public void onProgress(int length, int total);

        public void onFail(String message);
    }

    public static interface VersionListener {
        public void onSuccess(ScVersion scVersion);

        public void onFail(String message);
    }

    /**
     * A null listener makes the call do nothing, and no request is sent. A null reply is reported
     * as onFail with an empty message.
     */
    public void check(final VersionListener versionListener) {
        if (versionListener != null) {
            CsVersion in = new CsVersion();

            in.setPt("android");
            in.setVer(SystemHelper.getVersionCode() + "");
            in.setStore(SystemHelper.getAppStore());
            in.setChannel(SystemHelper.getChannel());
            int[] re = SystemHelper.getResolution();
            in.setResolution(re[0] + "x" + re[1]);
            in.setOsVer(android.os.Build.VERSION.SDK_INT + "/" + android.os.Build.VERSION.RELEASE);
            in.setMobileInfo(SystemHelper.getMobileInfo());
            // Build.SERIAL exists only from API level 9.
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                in.setSerial(android.os.Build.SERIAL);
            }
            VersionService.check(in, new ServiceCallback<ScVersion>() {
                @Override
                public void onSuccess(ScVersion scVersion) {
                    Console.d(TAG, "version is " + scVersion);
                    if (scVersion == null) {
                        versionListener.onFail("");
                    } else {
                        versionListener.onSuccess(scVersion);
                    }
                }

                @Override
                public void onFail(String url, ProtocolException e, String result) {
                    // Only the exception's message is passed on; the url and raw result are
                    // dropped.
                    versionListener.onFail(e.getMessage());
                }

                @Override
                public void onFinish() {
                    Console.d(TAG, "onFinish");
                }
            });
        }
    }

    /**
     * Non-200 responses and exceptions are both caught here, and the finally block then reports
     * onFail. No exception leaves the worker thread.
     */
    public void download(final String url, final File destination, final DownloadListener downloadListener) {
        ThreadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                FileOutputStream fos = null;
                int length = 0;
                try {
                    URL realUrl = new URL(url);

                    connection = (HttpURLConnection) realUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);

                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("user-agent", "PFVRequest 2.2.13");
                    connection.setInstanceFollowRedirects(true);

                    connection.connect();
                    int statusCode = connection.getResponseCode();
                    Console.d(TAG, "response code is " + statusCode);
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        // getContentLength returns -1 when the server sends no length. That value
                        // is passed on as the total and is also used in the final check, where
                        // length > 0 then forces onFail.
                        length = connection.getContentLength();
                        InputStream is = connection.getInputStream();

                        fos = new FileOutputStream(destination, false);

                        int len = 0;
                        // Each read returns at most 1024 bytes, and the running total is reported
                        // after every write. So progress grows by 1024 or less per call, up to the
                        // full body size.
                        byte[] buffer = new byte[1024];

                        int download_size = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            download_size += len;
                            if (downloadListener != null) {
                                downloadListener.onProgress(download_size, length);
                            }
                        }
                        is.close();
                    }

                } catch (Exception e) {
                    Console.printStackTrace(e);
                } finally {
                    // The stream is closed before the size check below, so the file length
                    // includes all writes.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e2) {
                            Console.printStackTrace(e2);
                        }
                    }

                    // Only a complete file of the announced length counts as success
                    if (downloadListener != null) {
                        // For example, with 5,000,000 bytes announced and the connection dropping
                        // at 4,000,000, the exception is logged, the lengths differ, and onFail is
                        // called. Opening the stream with append false means an old file cannot
                        // add to the count.
                        if (destination.exists() && destination.length() == length && length > 0) {
                            downloadListener.onSuccess(destination);
                        } else {
                            downloadListener.onFail("");
                        }
                    }
                }

            }
        });
    }

    /**
     * The name is a fixed prefix plus version_name; one device brand gets a .bin extension and all
     * others .apk. An existing file is deleted so the download starts empty; File.delete reports
     * failure by its return value, which is not checked.
     */
    public File getFile(String version_name) {
        File file;
        if (Build.BRAND.toLowerCase(Locale.getDefault()).contains("meizu")) {
            file = new File(Constant.PATH_UPDATE + "5dashi-" + version_name + ".bin");
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }

        } else {
            file = new File(Constant.PATH_UPDATE + "5dashi-" + version_name + ".apk");
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        }
        return file;
    }
}
