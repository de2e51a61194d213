package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the map registered under EXTRA_FILENAME into that cache file of the app's private
 * storage (the format of AudioCacheLoader.read). Answers SAVED, ERROR, or CANCELLED when no map
 * is registered under the name; the answer carries the request's extras.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** Started with startForegroundService, it must go to the foreground at once. */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startForeground(1, notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        final AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String result = "CANCELLED";
        if (map != null) {
            try {
                write(this, filename, map);
                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britetro.dangdut.koplo.AudioCacheSaver.broadcast." + result)
            .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }

    /** The quiet notification of the cache file services while they work in the foreground. */
    static Notification notification(final Context context) {
        return new NotificationCompat.Builder(context, AudioCacheService.CHANNEL_ID)
            .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build();
    }

    /** Writes the map; holding its lock, so that writes of one map to its file never interleave. */
    static void write(final Context context, final String filename, final AudioCacheMap map) throws IOException {
        synchronized (map) {
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, MODE_PRIVATE), StandardCharsets.UTF_8))) {
                for (CacheItem item : map.items.values()) {
                    writer.write(item.uri + "\t" + item.fileName + "\t" + item.cached + "\t" + item.status + "\n");
                }
            }
        }
    }
}
