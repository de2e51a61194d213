package com.britetro.dangdut.koplo;

/** Receives a track's tags on the UI thread. */
interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}
