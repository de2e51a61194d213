/*
 * Immutable holder of artist, album and title, set once in the constructor.
 */
package com.britetro.dangdut.koplo;

/** A track's tags. */
final class TrackInfo {
	final String artist, album, title;

	TrackInfo(String artist, String album, String title) {
		this.artist = artist;
		this.album = album;
		this.title = title;
	}
}
