/*
 * Runs a background upgrade from static state. check first installs a package already downloaded
 * for a newer version. Otherwise, at most once a minute and never while a check is running, it
 * asks the server and stores the newest version code in shared preferences. It then queues a
 * download through VersionDownloadManager, or deletes old package files when there is no update.
 * When the manager reports success, downloadSuccess marks that version downloaded and starts the
 * installer; the stored max_version and per-version flags link these steps across launches.
 */
package com.dorvonia.gcwds.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorvonia.gcwds.BaseApplication;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.helper.SharedPreferencesHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.protocol.message.CsVersion;
import com.dorvonia.protocol.message.ScVersion;
import com.dorvonia.protocol.service.VersionService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;

import java.io.File;

public class VersionLogic {

    protected static final String TAG = VersionLogic.class.getSimpleName();

    public static int getMaxVersion() {
        return SharedPreferencesHelper.getInt("max_version", 0);
    }

    public static void setMaxVersion(int val) {
        SharedPreferencesHelper.setInt("max_version", val);
    }

    /**
     * The key is the prefix plus the number; for example, version 42 uses
     * "max_version_downloaded42".
     */
    public static boolean isDownloaded(int ver) {
        return SharedPreferencesHelper.getBoolean("max_version_downloaded" + ver, false);
    }

    public static void setDownloaded(int ver, boolean ok) {
        SharedPreferencesHelper.setBoolean("max_version_downloaded" + ver, ok);
    }

    /**
     * Builds the same path shape as VersionHelper.getFile, but from the numeric version code
     * rather than a version name.
     */
    private static String getVersionFile(int maxVersion) {
        String versionFile = Build.BRAND.toLowerCase().contains("meizu")
                            ? Constant.PATH_UPDATE + "5dashi-" + maxVersion + ".bin"
                            : Constant.PATH_UPDATE + "5dashi-" + maxVersion + ".apk";

        return versionFile;
    }

    /**
     * Held only while a check is running, and cleared in both callbacks so the activity is not
     * kept afterwards.
     */
    private static Activity activity;

    static boolean checked = false;
    static boolean checking = false;
    static long lastCheck = 0;

    /**
     * A successful check stays valid for 60,000 ms. For example, after a check at t=0, a call at
     * 30 s is skipped and one at 61 s checks again.
     */
    private static boolean isChecked() {
        return checked && (System.currentTimeMillis() - lastCheck < 60 * 1000); // 60s
    }

    /**
     * synchronized guards the flag test and set here, but the callbacks reset the flags outside
     * this lock.
     */
    public synchronized static void check(Activity activity) {
        if (willInstall()) {
            VersionLogic.install();
        } else if (!isChecked() && !checking) {
            checking = true;
            VersionLogic.activity = activity;

            // out is filled by checkOnline's callback before onSuccess runs, so download sees the
            // server's url.
            final ScVersion out = new ScVersion();
            checkOnline(out, new CompleteListener() {
                @Override
                public void onSuccess() {
                    if (out.has_update) {
                        download(out);
                    } else {
                        // With no update, leftover package files in the update folder are deleted.
                        clean();
                    }
                    checked = true;
                    lastCheck = System.currentTimeMillis();
                    checking = false;
                    VersionLogic.activity = null;
                }

                @Override
                public void onFail(String message) {
                    // A failure clears checked, so the next call retries at once instead of
                    // waiting a minute.
                    checked = false;
                    checking = false;
                    VersionLogic.activity = null;
                }
            });
        }

    }

    /**
     * Deletes only plain files directly in the folder; subfolders stay. listFiles returns null
     * when the folder is missing or unreadable, and then nothing is done.
     */
    protected static void clean() {

        File dir = new File(Constant.PATH_UPDATE);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected static void download(final ScVersion out) {

        // The path uses the stored max version, which checkOnline set just before from the same
        // reply.
        String path = getVersionFile(VersionLogic.getMaxVersion());
        VersionTask task = new VersionTask(path, out.url, "version");

        // This is the activity saved by check; the manager uses it for its confirm dialog.
        VersionDownloadManager m = VersionDownloadManager.getInstance(activity);
        m.setTask(task);
    }

    public static void checkOnline(final ScVersion out, final CompleteListener logicCompleteListener) {
        CsVersion in = new CsVersion();
        fill(in);

        VersionService.check(in, new ServiceCallback<ScVersion>() {
            @Override
            public void onSuccess(ScVersion scVersion) {
                Log.d(TAG, "ScVersion is " + scVersion);
                if (scVersion.has_update) {
                    // version_code must parse as an int; otherwise NumberFormatException is thrown
                    // inside this callback, before any listener is called.
                    setMaxVersion(Integer.parseInt(scVersion.version_code));
                }
                if (out != null) {
                    out.setDescription(scVersion.description);
                    out.setHasUpdate(scVersion.has_update);
                    out.setUrl(scVersion.url);
                    out.setVersionCode(scVersion.version_code).setVersionName(scVersion.version_name);
                }

                if (logicCompleteListener != null) {
                    logicCompleteListener.onSuccess();
                }
            }

            @Override
            public void onFail(String url, ProtocolException e, String result) {
                if (logicCompleteListener != null) {
                    logicCompleteListener.onFail(e.getMessage());
                }
                super.onFail(url, e, result);
            }
        });
    }

    public static void install() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Builds a file URI from the stored max version's path. The intent starts from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK.
        intent.setDataAndType(Uri.parse("file://" + getVersionFile(getMaxVersion())), "application/vnd.android.package-archive");
        BaseApplication.getInstance().startActivity(intent);
    }

    /**
     * Returns true only when the stored version is newer than the running one, is marked
     * downloaded, and its file still exists. For example, with the app at 10, stored 12, the flag
     * true but the file deleted, the flag is reset and false is returned.
     */
    public static boolean willInstall() {
        int currentVersion = SystemHelper.getVersionCode();
        int maxVersion = VersionLogic.getMaxVersion();
        boolean install = false;
        if (maxVersion > currentVersion) {
            if (isDownloaded(maxVersion) && new File(getVersionFile(maxVersion)).exists()) {
                install = true;
            } else {
                setDownloaded(VersionLogic.getMaxVersion(), false);
            }
        }
        return install;
    }

    @SuppressLint("NewApi")
    private static void fill(CsVersion in) {
        in.setPt("android");
        in.setVer(SystemHelper.getVersionCode() + "");
        in.setStore(SystemHelper.getAppStore());
        in.setChannel(SystemHelper.getChannel());
        int[] re = SystemHelper.getResolution();
        in.setResolution(re[0] + "x" + re[1]);
        in.setOsVer(android.os.Build.VERSION.SDK_INT + "/" + android.os.Build.VERSION.RELEASE);
        in.setMobileInfo(SystemHelper.getMobileInfo());
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            in.setSerial(android.os.Build.SERIAL);
        }
    }

    /**
     * The path is recomputed from the stored max version, and the flag is set only when that file
     * exists.
     */
    public static void downloadSuccess(VersionTask task) {
        int maxVersion = getMaxVersion();
        String file = getVersionFile(maxVersion);
        if (new File(file).exists()) {
            setDownloaded(getMaxVersion(), true);
            install();
        }
    }
}
