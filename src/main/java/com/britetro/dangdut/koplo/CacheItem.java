package com.britetro.dangdut.koplo;

/**
 * One track of the audio cache: its uri, the name of its file in the cache directory, whether
 * that file is downloaded, the status of its download and the progress the player set.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    final String uri;
    String fileName = "";
    boolean cached;
    Status status = Status.READY;
    int progress;

    CacheItem(final String uri) {
        this.uri = uri;
    }

    CacheItem(final String uri, final String fileName, final boolean cached, final Status status) {
        this.uri = uri;
        this.fileName = fileName;
        this.cached = cached;
        this.status = status;
    }

    /** An item of no map: no file, READY. */
    static CacheItem empty() {
        return new CacheItem("");
    }
}
