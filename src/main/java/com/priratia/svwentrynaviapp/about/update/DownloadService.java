/*
 * Bound service whose public methods are called directly through DownloadBinder; onBind returns
 * the same binder to every client. download queues a job on a single-thread executor, so downloads
 * run one at a time in call order, and every listener callback is posted to the main looper.
 * setAutoUpdate stores the auto flag and, when it is on, starts an app version check. autoDownload
 * reads that flag together with the Wi-Fi settings and starts map package downloads through
 * MapUpdateManager.
 */
package com.priratia.svwentrynaviapp.about.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.mapupload.MapUpdateManager;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.NetworkUtil;
import com.priratia.svwentrynaviapp.util.WlanSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that downloads map packages and the app's APK, one after the other on a worker
 * thread; the listeners hear on the UI thread.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private final DownloadBinder binder = new DownloadBinder();

    /**
     * One worker thread, so two download calls never write at the same time; a second call waits
     * for the first to finish.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Runs listener callbacks on the main thread, so listeners can touch views.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Read by autoDownload, which does nothing until setAutoUpdate(true) has been called.
     */
    private boolean autoUpdate;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface DownloadListener {
        /** total is -1 when the server does not tell the size. */
        void onProgress(long done, long total);

        void onFinished(File file);

        void onFailed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Turned on, runs the automatic app update check (no toasts).
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        if (autoUpdate) {
            // false marks this check as not explicit for AppUpdateManager's listeners.
            AppUpdateManager.getInstance(this).checkUpdate(false);
        }
    }

    /**
     * While automatic updates are on, on Wi-Fi and with downloads over WLAN allowed: downloads the
     * new map packages the settings allow (newer versions of downloaded packages, and the others).
     */
    public void autoDownload() {
        // All three conditions must hold; if any one fails, the method returns before touching
        // MapUpdateManager.
        if (!autoUpdate || !new WlanSettings(this).isDownloadOverWlan() || !NetworkUtil.isWifi(this)) {
            return;
        }
        MapUpdateManager manager = MapUpdateManager.getInstance();
        for (MapUpdateManager.MapPackage p : manager.getPackages()) {
            // A new version of a package that was downloaded before needs the downloaded-data
            // preference; a package never downloaded needs the collection preference.
            if (manager.isNew(p) && (manager.hasDownloaded(p.name) ? AppPreferences.isAutoDownloadDownloadedMapDataInWifi(this)
                    : AppPreferences.isAutoDownloadCollectionMapDataInWifi(this))) {
                manager.download(p);
            }
        }
    }

    /**
     * Downloads url into file (its folder is made); progress is told at each new percent.
     */
    public void download(final String url, final File file, final DownloadListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The connection must open within 5 s, and each read must wait at most 15 s. A
                    // timeout is an IOException and ends in onFailed.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(15000);
                    // Any status other than 200 is thrown as an IOException and ends in onFailed.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // getContentLength gives -1 when the length is unknown or beyond int range,
                    // and then no percentage is computed.
                    final long total = connection.getContentLength();
                    // Creates the target folder if needed. If that fails, opening the output
                    // throws an IOException that leads to onFailed.
                    file.getParentFile().mkdirs();
                    long done = 0;
                    long told = -1;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress is posted only when the whole percent changes: 8192-byte
                            // reads of a 10,000,000-byte file post about 101 times instead of
                            // about 1221. With no total, percent stays -1, equal to the starting
                            // told, so no progress is posted at all.
                            long percent = total > 0 ? done * 100 / total : -1;
                            if (percent != told) {
                                told = percent;
                                // A final copy of done for the posted Runnable, since done keeps
                                // changing on the worker thread.
                                final long now = done;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(now, total);
                                    }
                                });
                            }
                        }
                    }
                    // try-with-resources has already closed the streams, so the file is complete
                    // before onFinished is posted.
                    connection.disconnect();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(file);
                        }
                    });
                } catch (IOException e) {
                    Logger.i(TAG, url + ": " + e);
                    // The partial file is deleted, so a failed download leaves no file behind.
                    file.delete();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }
        });
    }
}
