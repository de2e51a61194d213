package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * SET_DOWNLOADED: writes one downloaded item (KEY the uri, PATH its file) into the cache file
 * AUDIO_CACHE_FILENAME, which is not the active one: into its registered map, else into the
 * file's items. Answers SAVED, ERROR, or CANCELLED when that file is gone (merged into another);
 * the answer carries the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.britetro.dangdut.koplo.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /** Started with startForegroundService, it must go to the foreground at once. */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Its own id: the saver's or the downloads' notification stays when this one goes.
        startForeground(2, AudioCacheSaver.notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        final CacheItem item = new CacheItem(intent.getStringExtra(EXTRA + "KEY"),
            AudioCacheService.fileNameOf(intent.getStringExtra(EXTRA + "PATH")), true, CacheItem.Status.DOWNLOADED);
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String result = "SAVED";
        if (map == null && !getFileStreamPath(filename).exists()) {
            result = "CANCELLED";
        } else {
            try {
                if (map == null) {
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    AudioCacheLoader.read(this, filename, map);
                }
                synchronized (map) {
                    map.put(item);
                    AudioCacheSaver.write(this, filename, map);
                }
            } catch (IOException | RuntimeException e) {
                result = "ERROR";
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britetro.dangdut.koplo.AudioCacheUpdater.broadcast." + result)
            .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }
}
