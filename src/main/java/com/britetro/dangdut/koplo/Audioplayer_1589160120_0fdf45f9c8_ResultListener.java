/*
 * Forwards each track result, with the AudioItem given at construction, to Audioplayer.playResult.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_0fdf45f9c8_ResultListener implements TrackListeners.TrackListener {
	final Audioplayer outer;
	final AudioItem item;
	
	Audioplayer_1589160120_0fdf45f9c8_ResultListener (
		Audioplayer outer,
		AudioItem item
	) {
		this.outer	= outer;
		this.item	= item;
	}
	
	@Override
	public final void onTrackResult (TrackResult trackResult) {
		Audioplayer.playResult (outer, item, trackResult);
	}
	@Override
	public final void onError (String message, int trackResultStatus) {
		// Statuses -3 and -1 both store the message in errorText; any other status leaves it as it
		// was.
		if (trackResultStatus == -3) {
			outer.errorText = message;
		} else if (trackResultStatus == -1) {
			outer.errorText = message;
		}
	}
}
