/*
 * Keeps one shared map-update state for the app: the last server list, the percent of each running
 * download keyed by package name, and the static transfer and sync flags that other code queries.
 * Downloads go through the bound DownloadService into a .part file that is renamed to
 * name_version.bin when done; downloaded packages are found again only by scanning that folder
 * with FILE_NAME. A sync reads the file on a worker thread, sends it in parts, waits for each
 * answer and posts progress to the UI thread. init must run before anything that uses context.
 */
package com.priratia.svwentrynaviapp.mapupload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.update.DownloadService;
import com.priratia.svwentrynaviapp.mapupload.token.BondTokenCallback;
import com.priratia.svwentrynaviapp.util.AppPreferences;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.StringUtil;
import com.priratia.vwentrynaviapp.core.connect.ViwiService;
import com.priratia.vwentrynaviapp.core.userbehavi.UserBehaviorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map update state: the server's packages, the downloaded ones (files/maps/(name)_(version).bin),
 * downloads, syncs to the car and their listeners. A package is new when its version is above the
 * map version the phone holds (AppPreferences.getMapUpdateVersion, raised by each download).
 */
public class MapUpdateManager {
    private static MapUpdateManager instance;

    /**
     * True while any download runs. When one ends it is recomputed from progress, so it drops only
     * after the last one.
     */
    private static boolean transferRunning = false;

    /**
     * Set on the calling thread when a sync starts; cleared on the UI thread after that sync ends.
     */
    private static boolean syncing = false;

    /** Bytes of a package per mapdata message to the car. */
    private static final int PART = 1024;

    /**
     * Group 1 is greedy, so the name may contain underscores: east_cn_12.bin gives name east_cn
     * and version 12. Files ending in .part never match.
     */
    private static final Pattern FILE_NAME = Pattern.compile("(.+)_(\\d+)\\.bin");

    private final List<MapUpdateListener> listeners = new ArrayList<MapUpdateListener>();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The application context, set once by init; getDir, isNew and the notifications need it.
     */
    private Context context;

    /**
     * Null until the binding connects and after a disconnect; meanwhile download and the automatic
     * start are skipped silently.
     */
    private DownloadService downloadService;

    /**
     * Replaced whole on each successful check and never edited in place; getPackages hands out
     * this same list.
     */
    private List<MapPackage> packages = new ArrayList<MapPackage>();

    /** Percent done of the downloads running, by package name. */
    private final Map<String, Integer> progress = new HashMap<String, Integer>();

    public interface MapUpdateListener {
        void onUpdateStateChanged();

        void onBondStateChanged(boolean isBonded);

        void onDisconnectRequested(boolean isCarConnection);

        void onConnectStateChanged(boolean isCarConnection);

        void onTokenChanged(BondTokenCallback cb);
    }

    /** A map package: on the server (url) or downloaded (url null). */
    public static class MapPackage {
        public final String name;
        public final int version;
        public final long size;
        public final String url;

        public MapPackage(String name, int version, long size, String url) {
            this.name = name;
            this.version = version;
            this.size = size;
            this.url = url;
        }

        /**
         * Must stay in step with FILE_NAME, since getDownloaded rebuilds the name and version from
         * the file name.
         */
        public String getFileName() {
            return name + "_" + version + ".bin";
        }
    }

    public static synchronized MapUpdateManager getInstance() {
        if (instance == null) {
            instance = new MapUpdateManager();
        }
        return instance;
    }

    /** Binds DownloadService (once), which downloads the packages. */
    public void init(Context context) {
        // Later calls return at once, so the first caller's application context and the single
        // binding are kept.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.context.bindService(new Intent(this.context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadService = ((DownloadService.DownloadBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the server for its packages; listeners hear when they are in. The map update screen's
     * check tells a failure; after the automatic one the new packages are notified and
     * DownloadService starts the downloads it allows.
     */
    public void checkUpdate(final Context context) {
        // Only the map update screen counts as explicit; any other context is treated as the
        // automatic check.
        final boolean explicit = context instanceof MapUpLoadActivity;
        CloudClient.request(context, "map/list", null, null, new CloudClient.Callback() {
            @Override
            public void onAnswer(String answer) {
                // A null answer and any JSON error both end here, and the previous list is kept.
                List<MapPackage> list = answer == null ? null : parse(answer);
                if (list == null) {
                    if (explicit) {
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
                    }
                    return;
                }
                packages = list;
                notifyUpdateStateChanged();
                if (!explicit) {
                    notifyNewPackages(list);
                    // If the service is not bound yet, the automatic downloads are skipped for
                    // this check.
                    if (downloadService != null) {
                        downloadService.autoDownload();
                    }
                }
            }
        });
    }

    /** While the settings allow it, one notification that names the new packages, if any. */
    private void notifyNewPackages(List<MapPackage> list) {
        StringBuilder names = new StringBuilder();
        for (MapPackage p : list) {
            if (isNew(p)) {
                // Joins with a comma and space: if A and C of A, B and C are new, the text gets A,
                // C.
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
            }
        }
        if (names.length() == 0 || !AppPreferences.isAllowUpdateNotification(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = StringUtil.getString(context, R.string.map_update_notification_title);
        // Channels exist only from Android O. Creating a channel again with the same id is
        // allowed, so this runs on every notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("mapupdate", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Fixed id 1, so a later notice replaces the earlier one.
        manager.notify(1, new NotificationCompat.Builder(context, "mapupdate").setSmallIcon(R.drawable.icon_applogo)
                .setContentTitle(title).setContentText(context.getString(R.string.map_update_notification_text, names)).build());
    }

    private static List<MapPackage> parse(String answer) {
        try {
            // A missing field or a wrong type in any entry raises JSONException, which drops the
            // whole list.
            JSONArray list = new JSONObject(answer).getJSONArray("packages");
            List<MapPackage> parsed = new ArrayList<MapPackage>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                parsed.add(new MapPackage(p.getString("name"), p.getInt("version"), p.getLong("size"), p.getString("url")));
            }
            return parsed;
        } catch (JSONException e) {
            return null;
        }
    }

    public List<MapPackage> getPackages() {
        return packages;
    }

    /** The downloaded packages, by file name. */
    public List<MapPackage> getDownloaded() {
        List<MapPackage> downloaded = new ArrayList<MapPackage>();
        // list returns null while the folder does not exist, giving an empty list. Sorting
        // compares text, so x_10.bin comes before x_9.bin.
        String[] names = getDir().list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                Matcher m = FILE_NAME.matcher(name);
                if (m.matches()) {
                    downloaded.add(new MapPackage(m.group(1), Integer.parseInt(m.group(2)), new File(getDir(), name).length(), null));
                }
            }
        }
        return downloaded;
    }

    private File getDir() {
        return new File(context.getFilesDir(), "maps");
    }

    public File getFile(MapPackage p) {
        return new File(getDir(), p.getFileName());
    }

    /** True when the package is newer than the map version the phone holds. */
    public boolean isNew(MapPackage p) {
        // An equal version is not new: with held version 4, version 5 is new and 4 is not.
        return p.version > AppPreferences.getMapUpdateVersion(context);
    }

    /** True when some version of the package's name is on the phone. */
    public boolean hasDownloaded(String name) {
        // Rescans the folder on every call.
        for (MapPackage p : getDownloaded()) {
            if (p.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Percent done while the package downloads, else null. */
    public Integer getProgress(MapPackage p) {
        return progress.get(p.name);
    }

    /** Downloads a server package (to a .part file, renamed when complete); counts it as a map download. */
    public void download(final MapPackage p) {
        // Ignored while the service is unbound or a package of that name is already downloading,
        // so a double tap starts only one download.
        if (downloadService == null || progress.containsKey(p.name)) {
            return;
        }
        progress.put(p.name, 0);
        transferRunning = true;
        notifyUpdateStateChanged();
        downloadService.download(CloudClient.getUrl(context, p.url), new File(getDir(), p.getFileName() + ".part"),
                new DownloadService.DownloadListener() {
                    @Override
                    public void onProgress(long done, long total) {
                        // Truncating division: 1023 of 2048 gives 49. An unknown total shows 0.
                        progress.put(p.name, total > 0 ? (int) (done * 100 / total) : 0);
                        notifyUpdateStateChanged();
                    }

                    @Override
                    public void onFinished(File file) {
                        file.renameTo(getFile(p));
                        // The held version is only ever raised, so finishing an older package
                        // leaves it unchanged.
                        if (isNew(p)) {
                            AppPreferences.setMapUpdateVersion(context, p.version);
                        }
                        UserBehaviorManager.getInstance(context).countMap();
                        ended();
                    }

                    @Override
                    public void onFailed() {
                        StringUtil.showToast(context, StringUtil.getString(context, R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
                        ended();
                    }

                    // Shared by both ends: the entry is removed, the flag follows whatever remains
                    // and the listeners redraw.
                    private void ended() {
                        progress.remove(p.name);
                        transferRunning = !progress.isEmpty();
                        notifyUpdateStateChanged();
                    }
                });
    }

    /**
     * Sends a downloaded package to the car in mapdata parts, each answered by a mapresult; the
     * listener hears progress and the end on the UI thread. A synced package is deleted when the
     * settings say so.
     */
    public void sync(final ViwiService.ViwiBinder binder, final MapPackage p, final DownloadService.DownloadListener listener) {
        syncing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    // The whole file is read up front; readFully throws if the file is shorter
                    // than the length taken just before.
                    final byte[] bytes = new byte[(int) getFile(p).length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(getFile(p)))) {
                        in.readFully(bytes);
                    }
                    // Ceiling division with at least one part: 2500 bytes give 3 parts of 1024,
                    // 1024 and 452 bytes, and an empty file still sends one empty part.
                    int parts = Math.max(1, (bytes.length + PART - 1) / PART);
                    for (int i = 0; i < parts && ok; i++) {
                        final int end = Math.min(bytes.length, (i + 1) * PART);
                        JSONObject answer = binder.request(new JSONObject().put("type", "mapdata").put("name", p.name)
                                .put("version", p.version).put("size", bytes.length).put("part", i).put("parts", parts)
                                .put("data", Base64.encodeToString(bytes, i * PART, end - i * PART, Base64.NO_WRAP)), "mapresult", 5000);
                        // Only an answer with ok true lets the loop go on; a null answer or any
                        // other answer stops it after this part.
                        ok = answer != null && answer.optBoolean("ok");
                        // Progress is posted even for the part that failed, before the loop ends.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(end, bytes.length);
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    ok = false;
                }
                final boolean synced = ok;
                // The flag, the optional delete and the listener all run on the UI thread. The
                // delete comes before onFinished, so the file passed there may no longer exist.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncing = false;
                        if (synced && AppPreferences.isAutoDeleteMapDataAfterSync(context)) {
                            getFile(p).delete();
                        }
                        if (synced) {
                            listener.onFinished(getFile(p));
                        } else {
                            listener.onFailed();
                        }
                        notifyUpdateStateChanged();
                    }
                });
            }
        }).start();
    }

    public void addListener(MapUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MapUpdateListener listener) {
        listeners.remove(listener);
    }

    private void notifyUpdateStateChanged() {
        // Iterates a copy, so a listener may add or remove itself during its callback.
        for (MapUpdateListener listener : new ArrayList<MapUpdateListener>(listeners)) {
            listener.onUpdateStateChanged();
        }
    }

    public void notifyBondStateChanged(boolean isBonded) {
        for (MapUpdateListener listener : new ArrayList<MapUpdateListener>(listeners)) {
            listener.onBondStateChanged(isBonded);
        }
    }

    public void notifyConnectStateChanged(boolean isCarConnection) {
        for (MapUpdateListener listener : new ArrayList<MapUpdateListener>(listeners)) {
            listener.onConnectStateChanged(isCarConnection);
        }
    }

    /**
     * False while a package is synced to the car.
     */
    public static boolean isUpdateAllowed() {
        return !syncing;
    }

    /**
     * False while a download or a sync runs.
     */
    public static boolean canSwitchTab() {
        return !transferRunning && !syncing;
    }
}
