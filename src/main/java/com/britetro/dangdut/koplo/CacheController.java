package com.britetro.dangdut.koplo;

import android.app.PendingIntent;

/**
 * What a client asks of the audio cache (AudioCacheService, bound through its LocalBinder). Tracks
 * are known by their uri. Results of downloads and deletions come later as the service's
 * broadcasts.
 */
public interface CacheController {
    /** Makes a cache file the active one: the previous one is saved, this one loaded. */
    void setCurrentFile(String filename);

    /** Merges another cache file into the active one, then deletes it. */
    void loadCacheFile(String filename);

    boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadFile(String uri);

    void cancelDownload(String uri);

    boolean deleteCache(String uri);

    CacheItem getCacheItem(String uri);

    boolean isPresent(String uri);

    boolean hasCachedFile(String uri);

    String getCachePath(String uri);

    String getCacheFileName(String uri);

    String getCacheDirectory();

    void setItemProgress(String uri, int progress);

    void setItemProgressAndStatus(String uri, int progress, CacheItem.Status status);

    void setItemStatus(String uri, CacheItem.Status status);

    void setItemFlag(String uri, boolean cached);
}
