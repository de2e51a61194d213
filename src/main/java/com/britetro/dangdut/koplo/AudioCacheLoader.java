package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the cache file EXTRA_FILENAME of the app's private storage into the map registered under
 * that name, registering one when there is none. Items the registered map already has are newer
 * than the file's and stay. Answers LOADED, FILE_NOT_FOUND, ERROR, or CANCELLED when the service
 * was stopped while it read (the map is then left as it was); the answer carries the request's
 * extras.
 */
public class AudioCacheLoader extends IntentService {
    private volatile boolean stopped;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = "LOADED";
        try {
            final AudioCacheMap loaded = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            read(this, filename, loaded);
            final AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (stopped) {
                result = "CANCELLED";
            } else if (map == null) {
                AudioCacheService.registerCacheMap(filename, loaded);
            } else {
                loaded.merge(map);
                map.merge(loaded);
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britetro.dangdut.koplo.AudioCacheLoader.broadcast." + result)
            .addCategory(Intent.CATEGORY_DEFAULT).putExtras(intent));
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    /** Reads a cache file: one item a line, its uri, file name, cached flag and status between tabs. */
    static void read(final Context context, final String filename, final AudioCacheMap map) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                final String[] fields = line.split("\t", -1);
                map.put(new CacheItem(fields[0], fields[1], Boolean.parseBoolean(fields[2]), CacheItem.Status.valueOf(fields[3])));
            }
        }
    }
}
