/*
 * Base helper for app upgrades. It asks the version service whether a release is available,
 * streams a release file to local storage on a background executor, and chooses the local path for
 * that file. check reports through VersionListener and download through DownloadListener. The
 * download callbacks run on an executor thread, so subclasses such as VersionDialogHelper have to
 * move UI work to the main thread.
 */
package com.dorvonia.gcwds.logic.version;

import android.os.Build;

import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.executor.MultiExecutor;
import com.dorvonia.gcwds.util.SystemInfo;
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

    public VersionHelper() {
        super();
    }

    public void check(final VersionListener versionListener) {
        // With a null listener, no request is sent at all.
        if (versionListener != null) {
            CsVersion in = new CsVersion();
            in.setPt("android");
            in.setVer(SystemInfo.getVersion() + "");
            in.setStore(SystemInfo.getAppStore());
            in.setChannel(SystemInfo.getChannel());
            int[] res = SystemInfo.getResolution();
            // Resolution is sent as width x height from the two ints, e.g. 1080x1920; osVer joins
            // the SDK level and release name, e.g. 19/4.4.2.
            in.setResolution(res[0] + "x" + res[1]);
            in.setOsVer(Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE);
            in.setMobileInfo(SystemInfo.getMobileInfo());

            // Build.SERIAL exists only from API level 9, so older devices leave it unset.
            if (Build.VERSION.SDK_INT >= 9) {
                in.setSerial(Build.SERIAL);
            }

            VersionService.check(in, new ServiceCallback<ScVersion>() {
                @Override
                public void onSuccess(ScVersion s) {
                    Console.d(TAG, "version is " + s);
                    // A null reply is reported as a failure with an empty message.
                    if (s == null) {
                        versionListener.onFail("");
                    } else {
                        versionListener.onSuccess(s);
                    }
                }

                @Override
                public void onFail(String url, ProtocolException e, String result) {
                    versionListener.onFail(e.getMessage());
                }

                @Override
                public void onFinish() {
                    Console.d(TAG, "onFinish");
                }
            });
        }
    }

    public void download(final String url, final File destination, final DownloadListener downloadListener) {
        MultiExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // length stays 0 unless the server answers 200, which makes the final check report
                // failure.
                int length = 0;
                HttpURLConnection urlConn = null;
                FileOutputStream fos = null;
                try {
                    URL realUrl = new URL(url);
                    urlConn = (HttpURLConnection) realUrl.openConnection();
                    urlConn.setRequestMethod("GET");
                    // Gives up after 15 seconds waiting to connect and 30 seconds waiting on any
                    // single read.
                    urlConn.setConnectTimeout(15000);
                    urlConn.setReadTimeout(30000);

                    // 设置通用的请求属性
                    urlConn.setRequestProperty("accept", "*/*");
                    urlConn.setRequestProperty("connection", "Keep-Alive");
                    urlConn.setRequestProperty("user-agent", "PFVRequest 2.2.13");

                    urlConn.setInstanceFollowRedirects(true);
                    // 建立实际的连接
                    urlConn.connect();
                    int statusCode = urlConn.getResponseCode();
                    Console.d(TAG, "response code is " + statusCode);
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_OK:
                            length = urlConn.getContentLength();
                            InputStream is = urlConn.getInputStream();
                            // false overwrites an existing file instead of appending to it.
                            fos = new FileOutputStream(destination, false);
                            int result = 0;
                            byte[] buffer = new byte[1024];
                            int downloaded = 0;
                            // Reads in 1 KiB chunks and reports the running total after each one;
                            // length is -1 when the server sends no Content-Length.
                            while ((result = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, result);
                                downloaded += result;
                                if (downloadListener != null) {
                                    downloadListener.onProgress(downloaded, length);
                                }
                            }
                            is.close();
                            break;
                    }
                } catch (Exception e) {
                    Console.printStackTrace(e);
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            Console.printStackTrace(e);
                        }
                    }
                    if (downloadListener != null) {
                        // Success is judged only after the connection and file are closed: the
                        // file must exist, be non-empty, and match the advertised length. For
                        // example, Content-Length 2048 with 2048 bytes written succeeds. A
                        // connection dropped at 1500 bytes, a missing Content-Length (-1), or a
                        // non-200 status (length 0) each report failure.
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

    public File getFile(String versionName) {
        File destination = null;
        // Devices whose lowercased brand contains the matched name get a .bin file name and all
        // others get .apk, both under UPGRADE_ROOT; e.g. version 2.0 becomes 5dashi-2.0.apk. Any
        // existing file is deleted first.
        if (Build.BRAND.toLowerCase(Locale.getDefault()).contains("meizu")) {
            destination = new File(Constant.UPGRADE_ROOT + "5dashi-"
                    + versionName + ".bin");
            if (destination.exists()) {
                try {
                    destination.delete();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        } else {
            destination = new File(Constant.UPGRADE_ROOT + "5dashi-"
                    + versionName + ".apk");
            if (destination.exists()) {
                try {
                    destination.delete();
                } catch (Exception e) {
                    Console.printStackTrace(e);
                }
            }
        }
        return destination;
    }

    public interface VersionListener {

        void onSuccess(ScVersion version);

        void onFail(String msg);
    }

    /**
     * onProgress fires once per chunk; after the attempt ends, download calls either onSuccess or
     * onFail exactly once.
     */
    public interface DownloadListener {

        void onSuccess(File file);

        void onProgress(int current, int length);

        void onFail(String msg);
    }
}
