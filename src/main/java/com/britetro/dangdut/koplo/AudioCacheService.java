/*
 * Keeps an in-memory AudioCacheMap of audio entries keyed by uri, tied to one named cache file,
 * and drives worker services to fill and persist it: AudioCacheLoader and AudioCacheSaver read and
 * write cache files, FileDownloader fetches audio, and AudioCacheUpdater records a finished
 * download into a file that is no longer active. Requests come in through the public methods or
 * onStartCommand. Worker results come back as local broadcasts to four inner receivers, which
 * update the map and send AudioCache broadcasts. A static filename-to-map registry lets maps be
 * found by name. In-flight filenames block duplicate loads and saves, and a download counter holds
 * the foreground notification.
 */
package com.britetro.dangdut.koplo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients call the public CacheController methods directly, and started clients reach the
 * same logic through onStartCommand; both act on the single active cacheMap field.
 */
public class AudioCacheService extends Service implements CacheController {
    /**
     * First constructor argument for every AudioCacheMap this service creates, in onCreate,
     * loadCacheMap and the field initializer, and the value returned by getDefaultCacheSize.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Static registry shared by every instance in the process, created on first registerCacheMap.
     * A ConcurrentHashMap refuses null keys and values, which is why registerCacheMap removes the
     * entry instead of storing a null map. startSaver registers the map here before handing
     * AudioCacheSaver only the filename.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the cache file whose save is in flight, or "" when none. startSaver refuses a second
     * save of the same name, and AudioCacheSaverReceiver ignores results whose filename does not
     * match it.
     */
    private String savingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the cache file whose plain load is in flight, or "" when none. It blocks repeated
     * startLoader calls for the same name and filters the loader's CANCELLED, FILE_NOT_FOUND and
     * ERROR results.
     */
    private String loadingFilename;
    /**
     * Cache file the active cacheMap belongs to. It stays "" until setCurrentFile runs. Downloads
     * are tagged with it so that late results can be matched to the right file.
     */
    private String currentFilename = "";
    private String pendingFilename = ""; // cache file we want to load after everything is flushed out
    /**
     * Set in onCreate. Every broadcast this service sends or receives goes through this
     * process-local manager.
     */
    LocalBroadcastManager broadcastManager;
    private AudioCacheUpdaterReceiver updaterReceiver;

    // Notification
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Uris whose download this service started or saw as DOWNLOADING and that have not ended. It
     * is null when empty, because removePendingDownload drops the set once it is emptied.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of startForegroundNotification calls not yet balanced by finishDownload. The
     * foreground notification is removed only when it reaches zero.
     */
    private int activeDownloads;

    /**
     * Each call adds one to activeDownloads. Repeated startForeground calls with the same
     * notification id replace the one shown notification instead of stacking new ones.
     */
    private void startForegroundNotification(Notification notification) {
        // Penanda bahwa Download sedang berlangsung
        activeDownloads++;
        // Menjaga Service dengan notifikasi sehingga tidak otomatis dimatikan oleh sistem
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Asks AudioCacheUpdater to write a single downloaded record into a cache file other than the
     * active one. Any null or empty argument drops the request silently. The downloader's extras
     * are copied first, so the explicit filename, key and path put afterwards override any extras
     * with the same names. The updater answers with the SAVED, CANCELLED or ERROR broadcasts
     * handled by AudioCacheUpdaterReceiver.
     */
    private void updateCacheEntry(final String filename, final String uri, final String path, final Intent intent) {
        if (filename == null || filename.isEmpty() || uri == null || uri.isEmpty() || path == null || path.isEmpty())
            return;
        final Intent updateIntent = new Intent("com.britetro.dangdut.koplo.AudioCacheUpdater.action.SET_DOWNLOADED", null, this.getApplicationContext(), AudioCacheUpdater.class);
        if (intent != null) updateIntent.putExtras(intent.getExtras());
        updateIntent.putExtra("com.britetro.dangdut.koplo.extra.AUDIO_CACHE_FILENAME", filename);
        updateIntent.putExtra("com.britetro.dangdut.koplo.extra.KEY", uri);
        updateIntent.putExtra("com.britetro.dangdut.koplo.extra.PATH", path);
        ContextCompat.startForegroundService(this, updateIntent);
    }

    static int getDefaultCacheSize() { return DEFAULT_CACHE_SIZE; }
    /**
     * An empty or null filename is ignored. A null cacheMap removes the registration, which
     * loadAndMerge relies on to forget a merged-away file.
     */
    static public void registerCacheMap(final String filename, final AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filename, cacheMap);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }
    /**
     * Returns null for an empty name, before anything was registered, or when no map is registered
     * under that name.
     */
    static public AudioCacheMap getCacheMap(final String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }
    /**
     * Persists a "notfound_" + filename flag in the "AudioCacheService" preferences. loadCacheFile
     * reads the same key and, once the flag is set, never again asks the loader to merge that
     * file. apply() writes asynchronously, but later reads in this process see the value
     * immediately.
     */
    static private void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sharedPref = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }
    /**
     * Makes the map registered under filename the active one. If none is registered, a new empty
     * map is created, registered and becomes active at once, and startLoader is asked to fill the
     * file. In that case nothing from the previous active map is merged. If a map exists, it gets
     * this service's listeners, and with merge set and a different active map, that active map is
     * passed to its merge. currentFilename is switched last, after the map.
     */
    private void loadCacheMap(final String filename, final boolean merge) {
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap == null) {
            cacheMap = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            cacheMap.statusListener = internalStatusListener;
            registerCacheMap(filename, cacheMap);
            startLoader(filename);
        } else {
            cacheMap.deleteListener = deleteListener;
            cacheMap.statusListener = internalStatusListener;
            if (merge && this.cacheMap != null && cacheMap != this.cacheMap) {
                cacheMap.merge(this.cacheMap);
            }
        }
        this.cacheMap = cacheMap;
        currentFilename = filename;
    }
    /**
     * Handles a MERGE_AND_DELETE load result. It returns false for an empty name, the current
     * file, or a name with no registered map. Otherwise the loaded map takes the listeners and
     * absorbs the old active map, becomes active, and is registered under currentFilename, so the
     * active file name is kept. The source file is then deleted from app storage, flagged not
     * found and unregistered, so its entries live on only in the current file.
     */
    private boolean loadAndMerge(final String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            AudioCacheMap cacheMap = getCacheMap(filename);
            if (cacheMap != null) {
                if (cacheMap != null) {
                    cacheMap.deleteListener = deleteListener;
                    cacheMap.statusListener = internalStatusListener;
                    if (cacheMap != this.cacheMap && this.cacheMap != null) {
                        cacheMap.merge(this.cacheMap);
                    }
                    this.cacheMap = cacheMap;
                    registerCacheMap(this.currentFilename, this.cacheMap);
                }
                // Hapus file cache dari storage
                final File cacheFile = getFileStreamPath(filename);
                final String cachePath = cacheFile.getAbsolutePath();
                if (cacheFile.exists()) {
                    // The delete runs asynchronously and its result is not checked, so the method
                    // returns true before the file is actually gone.
                    new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        public void onResult(boolean success) {
                        }
                    }).execute(cachePath);
                }
                markNotFound(this, filename);
                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                    cacheMaps.remove(filename);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Both times start at 0, so this is false until a status change or a load sets lastChangeTime.
     * Example: a change at 1000 and a save at 900 gives true, and a SAVED broadcast at 1100 makes
     * it false again.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }
    /**
     * Called when the last download finishes and on destroy. It saves the active map under
     * currentFilename, and startSaver drops the request if currentFilename is empty.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cacheMap);
        }
    }

    // Notification
    private void broadcastAlreadyInCache(final String fromUri, final String toPath) {
        // Sent by download when the uri is already cached and its file still exists, instead of
        // starting a new download.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Built lazily once and then reused. The PROGRESS handler's setContentText and setProgress
     * calls change this shared builder, so each later build, including the next
     * startForegroundNotification, starts from the last values set. download resets the text to ""
     * but not the progress.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }
    /**
     * Setting the field back to null when the set empties keeps the "null means none" convention
     * that isPendingDownload and addPendingDownload both handle.
     */
    private void removePendingDownload(final String uri) {
        if (pendingDownloads != null)
        {
            pendingDownloads.remove(uri);
            if (pendingDownloads.isEmpty())
                pendingDownloads = null;
        }
    }
    /**
     * Called once for each download that ends. The counter is clamped at zero so that extra calls
     * cannot push it negative and delay the next stop. Example: two downloads bring it to 2; the
     * first end leaves 1 and the notification stays; the second end reaches 0, saves unsaved
     * changes and removes the foreground notification.
     */
    private void finishDownload() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Returns the text after the last '/' or, when there is none, after the last backslash. For
     * example "a/b/song.mp3" gives "song.mp3", a path without any separator comes back unchanged,
     * and null gives "".
     */
    static String fileNameOf(final String path) {
        if (path == null)
            return "";
        int pos = path.lastIndexOf('/');
        if (pos < 0)
            pos = path.lastIndexOf('\\');
        if (pos >= 0)
            return path.substring(pos + 1);
        return path;
    }

    // Saver
    private void saveCache(final String filename) {
        startSaver(filename, cacheMap);
    }
    /**
     * ArraySet ignores duplicates, so download and the DOWNLOADING broadcast can both add the same
     * uri without counting it twice.
     */
    private void addPendingDownload(final String uri) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<String>();
        pendingDownloads.add(uri);
    }
    /**
     * Drops the request for an empty name, a null map, or a name already being saved; such
     * requests are not queued. The map is registered under filename before the saver starts, so it
     * can be found by name. savingFilename is set before startForegroundService so that a fast
     * SAVED result matches.
     */
    private void startSaver(final String filename, final AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0 && cacheMap != null && !filename.equals(savingFilename)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(filename, cacheMap);
            intent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(this, intent);
        }
    }
    /**
     * Starts AudioCacheLoader unless the same file is already loading. Starting a pending file
     * here clears pendingFilename, so the saver receivers do not start it a second time.
     */
    final void startLoader(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                loadingFilename = filename;
                startService(intent);
                if (filename.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }
    /**
     * The item setters and getters below go through cacheMap only when it is non-null; onDestroy
     * sets it to null, and after that the calls do nothing or return empty defaults.
     */
    public final void setItemProgress(final String uri, final int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(uri, progress);
        }
    }
    public final void setItemProgressAndStatus(final String uri, final int progress, final CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setProgressAndStatus(uri, progress, status);
        }
    }
    public final void setItemStatus(final String uri, final CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setStatus(uri, status);
        }
    }
    public final void setItemFlag(final String uri, final boolean cached) {
        if (cacheMap != null) {
            cacheMap.setCached(uri, cached);
        }
    }
    /**
     * Returns true when the uri is already pending, when it is cached with its file still on disk
     * (status READY plus an ALREADY_IN_CACHE broadcast, no download), or when a download was
     * started. It returns false for no map, an empty uri, or no network. Setting QUEUED fires the
     * status listener and so marks the cache as changed. overwrite only skips the cached check
     * here.
     */
    public final boolean download(final String uri, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent) {
        if (isPendingDownload(uri)) {
            return true;
        }
        if (cacheMap != null && uri != null && uri.length() > 0) {
            if (!overwrite && cacheMap.isCached(uri)) {
                final String cachePath = cacheMap.getPath(uri);
                // A cache entry whose file was removed from disk falls through and is downloaded
                // again, as if it had never been cached.
                if (new File(cachePath).exists()) {
                    cacheMap.setStatus(uri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(uri, cachePath);
                    return true;
                }
            }
            if (NetworkUtils.isAvailable()) {
                // The foreground count goes up before FileDownloader starts. Each download started
                // here must later reach finishDownload through a downloader or updater broadcast,
                // or the notification stays.
                startForegroundNotification(getNotificationBuilder()
                    // Teks konten dibiarkan kosong sampai ada progress download
                    .setContentText("")
                    .build());
                cacheMap.setStatus(uri, CacheItem.Status.QUEUED);
                new File(cacheMap.getDirectory()).mkdirs();
                // setFileName must come before getPath, so that the TO_PATH extra points at the
                // newly generated name inside the directory created above.
                final String cacheName = cacheMap.generateFileName(uri);
                cacheMap.setFileName(uri, cacheName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra(EXTRA_TO_PATH, cacheMap.getPath(uri));
                intent.putExtra("com.britetro.dangdut.koplo.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Tags the download with the file that was active when it started. If the user
                // switches files before it finishes, FileDownloaderReceiver uses this tag to send
                // the result to AudioCacheUpdater instead of the new active map.
                intent.putExtra("com.britetro.dangdut.koplo.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.britetro.dangdut.koplo.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                intent.putExtra("com.britetro.dangdut.koplo.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.britetro.dangdut.koplo.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                addPendingDownload(uri);
                return true;
            }
        }
        return false;
    }
    /**
     * Returns "" rather than null when no map is active.
     */
    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getDirectory();
        }
        return "";
    }

    /**
     * The broadcast helpers below each carry CATEGORY_DEFAULT and go only to receivers in this
     * process through broadcastManager.
     */
    final void broadcastDeleted(final String uri, final String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }
    final void broadcastDownloaded(final String uri, final String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, uri);
        intent.putExtra(EXTRA_TO_PATH, path);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Sends an ERROR broadcast with an empty FILE extra and no message, used when no detail is
     * available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        broadcastManager.sendBroadcast(intent);
    }
    final void broadcastErrorWithMessage(final String file, final String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a plain load of the current file and after a successful merge-and-delete load.
     */
    final void broadcastLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    final void broadcastCancelled(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Wall-clock milliseconds of the last SAVED result for savingFilename and of the last status
     * change or load. Compared by hasUnsavedChanges.
     */
    private long lastSaveTime;
    private long lastChangeTime;
    /**
     * Optional outside listener. internalStatusListener calls it after sending its own broadcast,
     * and it is skipped while null.
     */
    private CacheStatusListener statusListener;
    /**
     * Attached to each map that becomes active. Every status change marks the cache unsaved and
     * sends STATUS_CHANGE with the status enum name and the uri under FILE.
     */
    private CacheStatusListener internalStatusListener = new CacheStatusListener() {
        public void onStatusChanged(final String uri, final CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILE, uri);
            broadcastManager.sendBroadcast(intent);

            if (statusListener != null) {
                statusListener.onStatusChanged(uri, status);
            }
        }
    };

    /**
     * Asks AudioCacheLoader to read another cache file for merging into the current one. It skips
     * the current file and files flagged not found. It does not set loadingFilename, so merge
     * loads are neither de-duplicated nor filtered by the plain-load checks. The LOADED result is
     * handled by loadAndMerge.
     */
    public final void loadCacheFile(final String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences sharedPref = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sharedPref != null) {
                    notFound = sharedPref.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra("com.britetro.dangdut.koplo.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Given to each map this service creates or activates. A successful delete sends DELETED with
     * uri and path, and a failed one sends ERROR with the unable_to_delete_file text formatted
     * with the path.
     */
    private AudioCacheMap.CacheDeleteListener deleteListener = new AudioCacheMap.CacheDeleteListener() {
        @Override
        public final void onDeleted(final String uri, final String path, final boolean success) {
            if (success) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorWithMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Active map for currentFilename. It is replaced by loadCacheMap and loadAndMerge and set to
     * null in onDestroy. Every item operation goes through it.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);

    /**
     * Receives AudioCacheLoader results. Merge-and-delete results go to loadAndMerge or
     * markNotFound and never touch loadingFilename. A plain LOADED result counts only while its
     * file is still current; otherwise it is ignored and loadingFilename keeps its value.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.britetro.dangdut.koplo.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        if (loadAndMerge(filename)) {
                            // Marking a change after a merge makes the next saveIfChanged write
                            // the merged entries into the current file, since the source file has
                            // just been deleted.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        // Looks up the map now registered under filename; if it differs from the
                        // active map, the active one is passed to its merge before it becomes
                        // active.
                        loadCacheMap(filename, true);
                        if (filename.equals(pendingFilename)) pendingFilename = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean mergeAndDelete = intent.getBooleanExtra("com.britetro.dangdut.koplo.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                final boolean mergeAndDelete = intent.getBooleanExtra("com.britetro.dangdut.koplo.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }
    /**
     * Receives AudioCacheSaver results and acts only on the save in flight. SAVED records
     * lastSaveTime and re-sends a SAVED broadcast. Every outcome clears savingFilename before
     * starting any pending load, because startLoader does not check the save and a new save of
     * that name could otherwise be refused.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    lastSaveTime = System.currentTimeMillis();

                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setAction(BROADCAST_SAVED);
                    broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadCastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadCastIntent);

                    savingFilename = "";
                    // The pending load starts once the save ends, whether it succeeded, was
                    // cancelled or failed.
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * False for a null uri or when no download is pending.
     */
    final boolean isPendingDownload(final String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Shortcut for download with no overwrite and no autoplay.
     */
    public final boolean downloadFile(final String uri) {
        return download(uri, false, false, null);
    }

    /**
     * Sends a CANCEL only while the item is QUEUED or DOWNLOADING. The downloader's CANCELLED
     * broadcast then sets the status and calls finishDownload through FileDownloaderReceiver.
     */
    public final void cancelDownload(final String uri) {
        if (cacheMap != null && uri != null && uri.length() > 0) {
            final CacheItem.Status status = cacheMap.getStatus(uri);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                final Intent intent = new Intent("com.britetro.dangdut.koplo.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, uri);
                intent.putExtra("com.britetro.dangdut.koplo.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.britetro.dangdut.koplo.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }
    /**
     * Returns true whenever the uri is cached, even if its path is empty or the later delete
     * fails. It returns false otherwise. An existing file is deleted asynchronously, and only
     * success clears the cached flag, sets READY and sends DELETED. If the file is already
     * missing, the flag is cleared and the status reset at once, with no broadcast.
     */
    public final boolean deleteCache(final String uri) {
        if (cacheMap != null && uri != null && uri.length() > 0 && cacheMap.isCached(uri)) {
            final String cachePath = cacheMap.getPath(uri);
            if (cachePath != null && cachePath.length() > 0) {
                final File cacheFile = new File(cachePath);
                if (cacheFile.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        public void onResult(boolean success) {
                            if (success) {
                                cacheMap.setCached(uri, false);
                                cacheMap.setStatus(uri, CacheItem.Status.READY);
                                broadcastDeleted(uri, cachePath);
                            } else {
                                broadcastErrorWithMessage(uri, getString(R.string.unable_to_delete_file, cachePath));
                            }
                        }
                    }).execute(cachePath);
                } else {
                    cacheMap.setCached(uri, false);
                    cacheMap.setStatus(uri, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Returns CacheItem.empty() instead of null when no map is active.
     */
    public final CacheItem getCacheItem(final String uri) {
        if (cacheMap != null) {
            return cacheMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    /**
     * isPresent asks whether the map holds an entry for the uri at all, while hasCachedFile asks
     * whether that entry is flagged as cached.
     */
    public final boolean isPresent(final String uri) {
        if (cacheMap != null) {
            return cacheMap.contains(uri);
        }
        return false;
    }
    public final boolean hasCachedFile(final String uri) {
        if (cacheMap != null) {
            return cacheMap.isCached(uri);
        }
        return false;
    }
    public final String getCachePath(final String uri) {
        if (cacheMap != null) {
            return cacheMap.getPath(uri);
        }
        return "";
    }
    public final String getCacheFileName(final String uri) {
        if (cacheMap != null) {
            return cacheMap.getFileName(uri);
        }
        return "";
    }
    /**
     * Switching files registers the active map under the old name and saves it before loadCacheMap
     * replaces it, so the old file's entries are written out first; the new map is then activated
     * without merging. When no file was set yet, the active map is instead offered for merging
     * into the new one. The same name is a no-op, and with a null map it goes straight to
     * loadCacheMap without saving.
     */
    public final void setCurrentFile(final String filename) {
        if (filename.length() > 0) {
            if (cacheMap != null) {
                if (!filename.equals(currentFilename)) {
                    if (currentFilename != null && currentFilename.length() > 0) {
                        registerCacheMap(currentFilename, cacheMap);
                        saveCache(currentFilename);
                    } else {
                        loadCacheMap(filename, true);
                        return;
                    }
                } else {
                    return;
                }
            }
            loadCacheMap(filename, false);
        }
    }

    /**
     * Each bind gets a new LocalBinder wrapping this service, through which clients call the
     * public methods.
     */
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }
    /**
     * Creates the low-importance notification channel that the builder's CHANNEL_ID refers to on
     * Android O and later. It makes sure a non-empty active map exists with the status listener
     * attached, then registers the downloader, saver, loader and updater receivers, each only if
     * not already registered. The in-flight save and load names are reset when their receivers are
     * registered.
     */
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Buat channel notifikasi untuk Android O ke atas
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A map equal to AudioCacheMap.EMPTY is replaced as well, so the status listener is never
        // attached to that shared instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }
        cacheMap.statusListener = internalStatusListener;
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.britetro.dangdut.koplo.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.britetro.dangdut.koplo.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.britetro.dangdut.koplo.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.britetro.dangdut.koplo.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.britetro.dangdut.koplo.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Receivers are removed first, so worker results that arrive later are ignored. The in-flight
     * names are cleared. saveIfChanged must run before cacheMap is set to null because startSaver
     * needs the map; its SAVED result is no longer received. Listeners are detached so the map,
     * which may still be registered statically, stops calling into this service.
     */
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }
    public void onLowMemory() {
        super.onLowMemory();
    }
    /**
     * Dispatches on the intent action. SAVE_CACHE and LOAD_CACHE fall back to currentFilename when
     * no name is given. SAVE_CACHE with ONLY_IF_CHANGED is skipped when nothing changed. START and
     * SET_ITEM only create or keep the service. START_NOT_STICKY means the system does not restart
     * the service after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Tidak ada yang dilakukan
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            // Periksa filename
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (this.currentFilename != null && this.currentFilename.length() > 0) {
                    filename = this.currentFilename;
                }
            }
            // Simpan hanya jika data audio yang dicache berubah, bila diminta
            final boolean onlyIfChanged = intent.getBooleanExtra("com.britetro.dangdut.koplo.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                // A null or empty filename left after the fallback is dropped by startSaver.
                saveCache(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if (filename == null || filename.length() == 0) {
                if (this.currentFilename != null && this.currentFilename.length() > 0) {
                    filename = this.currentFilename;
                }
            }
            if (filename != null && filename.length() > 0) {
                startLoader(filename);
            }
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Tidak ada yang dilakukan
        } else if (action.equals(ACTION_DOWNLOAD)) {
            final String uri = intent.getStringExtra(EXTRA_FROM_URI);
            final boolean overwrite = intent.getBooleanExtra("com.britetro.dangdut.koplo.extra.OVERWRITE", false);
            final boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            download(uri, overwrite, autoPlay, autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            final String uri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteCache(uri);
        }
        return START_NOT_STICKY;
    }

    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Returning true makes the system call onRebind instead of onBind when clients bind again.
     */
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Receives FileDownloader results. onCurrentFile means the download was tagged with the active
     * file. A result is applied to the active map only when it belongs to the active file or the
     * map already holds the uri. DOWNLOADING puts the uri back in the pending set and sends a
     * DOWNLOADING broadcast with uri and path.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The tag set by download or cancelDownload. It is null for intents without it, which
            // makes onCurrentFile false.
            final String cacheFilename = intent.getStringExtra("com.britetro.dangdut.koplo.extra.AUDIO_CACHE_FILENAME");
            final boolean onCurrentFile = cacheFilename != null && cacheFilename.equals(currentFilename);
            if ("com.britetro.dangdut.koplo.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                 if (uri != null && uri.length() > 0) {
                     if (onCurrentFile || cacheMap.contains(uri)) {
                         final String path = intent.getStringExtra(EXTRA_TO_PATH);
                         cacheMap.setStatus(uri, CacheItem.Status.DOWNLOADING);
                         addPendingDownload(uri);
                         Intent bintent = new Intent();
                         bintent.setAction(BROADCAST_DOWNLOADING);
                         bintent.addCategory(Intent.CATEGORY_DEFAULT);
                         bintent.putExtra(EXTRA_FROM_URI, uri);
                         bintent.putExtra(EXTRA_TO_PATH, path);
                         broadcastManager.sendBroadcast(bintent);
                     }
                 }
            }
            if ("com.britetro.dangdut.koplo.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (onCurrentFile || cacheMap.contains(uri)) {
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        cacheMap.setCached(uri, true);
                        cacheMap.setStatus(uri, CacheItem.Status.DOWNLOADED);
                        // Autoplay fires only for downloads of the active file. Results for other
                        // files get autoplay from the updater's SAVED broadcast instead.
                        final boolean autoPlay = onCurrentFile && intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if (autoPlay) {
                            final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException cex) {
                                    // Intent autoplay sudah dibatalkan, abaikan
                                }
                            }
                        }
                        // Read before removePendingDownload, which would otherwise make
                        // isPendingDownload false and skip finishDownload.
                        final boolean pending = onCurrentFile || isPendingDownload(uri);
                        removePendingDownload(uri);
                        // Only the active file's downloads are announced here; other files'
                        // downloads are announced when AudioCacheUpdaterReceiver gets SAVED.
                        if (onCurrentFile) broadcastDownloaded(uri, path);
                        if (pending) finishDownload();
                    }
                    // A download that was started under another cache file writes its single
                    // record into that file through AudioCacheUpdater. The updater's SAVED
                    // broadcast then does the autoplay and the downloaded broadcast, and the
                    // finishDownload unless the branch above, run for a uri that is also in the
                    // active map, did it.
                    if (!onCurrentFile) { // Cache file ini bukan cache file yang sedang aktif
                        // Dalam kondisi ini, cache file tersebut diupdate sebanyak satu record untuk file yang didownload
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);
                        updateCacheEntry(cacheFilename, uri, path, intent);
                    }
                }
            } else if ("com.britetro.dangdut.koplo.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Shows download progress in the foreground notification, with the target's file
                // name as text. For example, a TO_PATH ending in "/abc.mp3" shows "abc.mp3". Both
                // byte counts default to 0 when missing and are cast to int for setProgress.
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (onCurrentFile || cacheMap.contains(uri)) {
                        final long progressBytes = intent.getLongExtra("com.britetro.dangdut.koplo.extra.PROGRESS_BYTES", 0);
                        final long totalBytes = intent.getLongExtra("com.britetro.dangdut.koplo.extra.TOTAL_BYTES", 0);
                        final String path = intent.getStringExtra(EXTRA_TO_PATH);

                        // Extract filename dari path
                        String title = "";
                        if(path != null)
                            title = fileNameOf(path);

                        // Update bar notifikasi untuk download
                        Notification notification = getNotificationBuilder()
                            .setContentText(title)
                            .setProgress((int)totalBytes, (int)progressBytes, false)
                            .build();
                        // Uses the same id as startForeground, so the foreground notification is
                        // updated in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.britetro.dangdut.koplo.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // Sets CANCELLED and ends the foreground count for current-file or pending
                // downloads. The pending set is cleared first, so a later updater result for the
                // same uri does not count it twice.
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (onCurrentFile || cacheMap.contains(uri)) {
                        cacheMap.setStatus(uri, CacheItem.Status.CANCELLED);
                        if (onCurrentFile || isPendingDownload(uri)) {
                            removePendingDownload(uri);
                            finishDownload();
                        }
                    }
                }
            } else if ("com.britetro.dangdut.koplo.FileDownloader.broadcast.ERROR".equals(action)) {
                // A message from the downloader is passed on with the uri under FILE; without one,
                // the generic empty ERROR broadcast is sent.
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                if (uri != null && uri.length() > 0) {
                    if (onCurrentFile || cacheMap.contains(uri)) {
                        cacheMap.setStatus(uri, CacheItem.Status.ERROR);
                        final String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if (error != null && error.length() > 0) {
                            Intent bintent = new Intent();
                            bintent.setAction(BROADCAST_ERROR);
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            bintent.putExtra(EXTRA_ERROR_MESSAGE, error);
                            bintent.putExtra(EXTRA_FILE, uri);
                            broadcastManager.sendBroadcast(bintent);
                        } else {
                            broadcastError();
                        }
                        if (onCurrentFile || isPendingDownload(uri)) {
                            removePendingDownload(uri);
                            finishDownload();
                        }
                    }
                }
            }
        }
    }
    /**
     * Receives AudioCacheUpdater results for downloads recorded into another cache file. SAVED may
     * send the autoplay intent and always sends DOWNLOADED. Every outcome calls finishDownload
     * only while the uri is still pending, so a download already ended by FileDownloaderReceiver
     * is not counted down twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String uri = intent.getStringExtra("com.britetro.dangdut.koplo.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    String path = intent.getStringExtra("com.britetro.dangdut.koplo.extra.PATH");
                    final boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoPlay) {
                        final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException cex) {
                                // Intent autoplay sudah dibatalkan, abaikan
                            }
                        }
                    }
                    if (isPendingDownload(uri)) {
                        removePendingDownload(uri);
                        broadcastDownloaded(uri, path);
                        finishDownload();
                    } else {
                        broadcastDownloaded(uri, path);
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.britetro.dangdut.koplo.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isPendingDownload(uri)) {
                        removePendingDownload(uri);
                        finishDownload();
                    }
                }
            } else if ("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.britetro.dangdut.koplo.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    if (isPendingDownload(uri)) {
                        removePendingDownload(uri);
                        finishDownload();
                    }
                }
            }
        }
    }

	/**
	 * Keys for the autoplay flag and the PendingIntent sent when an autoplay download finishes;
	 * they are passed through both the downloader and the updater intents.
	 */
	public final static String EXTRA_AUTOPLAY = "com.britetro.dangdut.koplo.extra.AUTOPLAY";
    public final static String EXTRA_AUTOPLAY_INTENT = "com.britetro.dangdut.koplo.extra.AUTOPLAY_INTENT";

    /**
     * Actions that onStartCommand dispatches on. START and SET_ITEM have no handling beyond
     * starting the service.
     */
    public final static String ACTION_START = "com.britetro.dangdut.koplo.AudioCache.action.START";
    public final static String ACTION_SAVE_CACHE = "com.britetro.dangdut.koplo.AudioCache.action.SAVE_CACHE";
    public final static String ACTION_LOAD_CACHE = "com.britetro.dangdut.koplo.AudioCache.action.LOAD_CACHE";
    public final static String ACTION_SET_ITEM = "com.britetro.dangdut.koplo.AudioCache.action.SET_ITEM";
    public final static String ACTION_DOWNLOAD = "com.britetro.dangdut.koplo.AudioCache.action.DOWNLOAD";
    public final static String ACTION_DELETE = "com.britetro.dangdut.koplo.AudioCache.action.DELETE";

    // Broadcast status
    public static final String BROADCAST_STATUS_CHANGE = "com.britetro.dangdut.koplo.AudioCache.broadcast.STATUS_CHANGE";
    /**
     * Actions of the local broadcasts this service sends, each with CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.britetro.dangdut.koplo.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_DOWNLOADING = "com.britetro.dangdut.koplo.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.britetro.dangdut.koplo.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_SAVED = "com.britetro.dangdut.koplo.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "com.britetro.dangdut.koplo.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_DELETED = "com.britetro.dangdut.koplo.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_CANCELLED = "com.britetro.dangdut.koplo.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.britetro.dangdut.koplo.AudioCache.broadcast.ERROR";

    /**
     * Used both for the notification channel created in onCreate and for the download notification
     * builder, so the two must match.
     */
    public static final String CHANNEL_ID = "audio_cache";

    /**
     * Extra keys shared by outgoing broadcasts and worker intents. FROM_URI and TO_PATH carry the
     * source uri and target path both to FileDownloader and in the DOWNLOADING, DOWNLOADED,
     * DELETED and ALREADY_IN_CACHE broadcasts.
     */
    public final static String EXTRA_STATUS = "com.britetro.dangdut.koplo.extra.STATUS";
    public final static String EXTRA_FILE = "com.britetro.dangdut.koplo.extra.FILE";
    public final static String EXTRA_FILENAME = "com.britetro.dangdut.koplo.extra.FILENAME";
    public final static String EXTRA_FROM_URI = "com.britetro.dangdut.koplo.extra.FROM_URI";
    public final static String EXTRA_TO_PATH = "com.britetro.dangdut.koplo.extra.TO_PATH";
    public final static String EXTRA_ERROR_MESSAGE = "com.britetro.dangdut.koplo.extra.ERROR_MESSAGE";
}
