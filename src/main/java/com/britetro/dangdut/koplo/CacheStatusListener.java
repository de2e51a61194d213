/*
 * Receives the new download status of the cache item for a uri.
 */
package com.britetro.dangdut.koplo;

public interface CacheStatusListener {
    void onStatusChanged(String uri, CacheItem.Status status);
}
