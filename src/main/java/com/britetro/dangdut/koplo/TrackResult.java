package com.britetro.dangdut.koplo;

/** What TrackListeners found for a track: the path or URL to play, or null when none answered. */
final class TrackResult {
	final String source;

	TrackResult(String source) {
		this.source = source;
	}
}
