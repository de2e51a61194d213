package com.britetro.dangdut.koplo;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The items of one cache file by uri, least recently used first. Past its size, the least
 * recently used item is dropped and its downloaded file deleted, which deleteListener hears. The
 * files of every map are in one directory of the app's private storage. The methods are
 * synchronized, since the loader, saver and updater use maps from their worker threads.
 */
public class AudioCacheMap {
    public interface CacheDeleteListener {
        void onDeleted(String uri, String path, boolean success);
    }

    /** Holds nothing: its size is 0. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /** Hears every status set. */
    public CacheStatusListener statusListener;
    public CacheDeleteListener deleteListener;
    final Map<String, CacheItem> items;

    public AudioCacheMap(final int capacity, final CacheDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                if (eldest.getValue().cached) {
                    deleteFile(eldest.getValue());
                }
                return true;
            }
        };
    }

    private void deleteFile(final CacheItem item) {
        final String path = new File(getDirectory(), item.fileName).getPath();
        new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
            public void onResult(final boolean success) {
                final CacheDeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onDeleted(item.uri, path, success);
                }
            }
        }).execute(path);
    }

    /** The uri's item, added when it is new. */
    private CacheItem item(final String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem(uri);
            items.put(uri, item);
        }
        return item;
    }

    synchronized void put(final CacheItem item) {
        items.put(item.uri, item);
    }

    /** Adds the other map's items; they replace the items of the same uri. */
    void merge(final AudioCacheMap other) {
        final List<CacheItem> added;
        synchronized (other) {
            added = new ArrayList<>(other.items.values());
        }
        for (CacheItem item : added) {
            put(item);
        }
    }

    synchronized boolean contains(final String uri) {
        return items.containsKey(uri);
    }

    /** The uri's item, or an empty one when the map has none. */
    synchronized CacheItem getItem(final String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    CacheItem.Status getStatus(final String uri) {
        return getItem(uri).status;
    }

    boolean isCached(final String uri) {
        return getItem(uri).cached;
    }

    String getFileName(final String uri) {
        return getItem(uri).fileName;
    }

    /** The path of the uri's file, or "" when it has no file name. */
    String getPath(final String uri) {
        final String name = getFileName(uri);
        return name.isEmpty() ? "" : new File(getDirectory(), name).getPath();
    }

    String getDirectory() {
        return new File(App.context().getFilesDir(), "audio").getPath();
    }

    /**
     * The same name for the same uri in every map, so that maps sharing the directory never
     * clash: a hash of the uri, then the last segment of its path.
     */
    String generateFileName(final String uri) {
        final String last = AudioCacheService.fileNameOf(Uri.parse(uri).getPath());
        return Long.toHexString(UUID.nameUUIDFromBytes(uri.getBytes()).getMostSignificantBits())
            + "_" + last.replaceAll("[^\\w.-]", "_");
    }

    synchronized void setFileName(final String uri, final String fileName) {
        item(uri).fileName = fileName;
    }

    synchronized void setCached(final String uri, final boolean cached) {
        item(uri).cached = cached;
    }

    synchronized void setProgress(final String uri, final int progress) {
        item(uri).progress = progress;
    }

    void setStatus(final String uri, final CacheItem.Status status) {
        synchronized (this) {
            item(uri).status = status;
        }
        final CacheStatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    void setProgressAndStatus(final String uri, final int progress, final CacheItem.Status status) {
        setProgress(uri, progress);
        setStatus(uri, status);
    }
}
