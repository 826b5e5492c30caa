/*
 * Downloads a package file over HTTP on a worker thread and then starts the system installer. The
 * file goes into the app's external downloads folder, or the cache folder when that is
 * unavailable, and percent progress goes to an optional bar in the calling activity. updateApk is
 * the only entry point: the download runs off the main thread, then install or a failure toast
 * runs back on the UI thread. The file name is fixed, so each run overwrites the previous
 * download.
 */
package com.lannovia.exhibition.downapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.MakeToast;
import com.lannovia.exhibition.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包并交给系统安装
 */
public class InstallUtils {

    private static final String TAG = "InstallUtils";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 在后台下载 url 的文件, 完成后打开安装界面; 失败时提示并关闭页面
     */
    public static void updateApk(final Activity activity, final String url) {
        // An empty url ends at once with the failure toast and closes the activity, without
        // touching the file system.
        if (TextUtils.isEmpty(url)) {
            MakeToast.create(R.string.toast_download_fail);
            activity.finish();
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        final File apkFile = new File(dir, "update.apk");
        // This is null if the activity's layout has no such view, and download then skips all
        // progress updates.
        final ProgressBar progressBar = activity.findViewById(R.id.downloadProgress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(url, apkFile, activity, progressBar);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            install(activity, apkFile);
                        } else {
                            MakeToast.create(R.string.toast_download_fail);
                        }
                        // The activity is finished in every outcome, after the installer has been
                        // started or the failure toast shown.
                        activity.finish();
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File apkFile, Activity activity, final ProgressBar progressBar) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // The length is -1 when the server sends none, and progress is then never reported.
            final long total = body.contentLength();
            long count = 0;
            try (InputStream input = body.byteStream();
                 OutputStream output = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                    count += length;
                    if (progressBar != null && total > 0) {
                        // The product is taken in long before the cast, so large files don't
                        // overflow, e.g. 2,500,000 of 10,000,000 bytes gives 25.
                        final int progress = (int) (count * 100 / total);
                        // Each chunk posts its update to the UI thread, because the bar may only
                        // be touched there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                            }
                        });
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "download apk failed: " + url, e);
            return false;
        }
    }

    /**
     * 7.0 及以上用清单中注册的 FileProvider(${applicationId}.fileprovider), 取不到时退回文件地址
     */
    private static void install(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                // The read grant is added only once a content URI was built, because the installer
                // must open the file through the provider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                LogUtils.e(TAG, "file provider not available", e);
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // A missing installer activity or a rejected URI is caught here and shown as an
        // install-failure toast instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "install apk failed", e);
            MakeToast.create(R.string.toast_install_fail);
        }
    }
}
