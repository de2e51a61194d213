/*
 * Forwards one track's lookup to the player. A result goes to playResult with the item, and a
 * message goes to errorText for the two severities that onError accepts.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160119_a1cecd8f4c_ResultListener implements TrackListeners.TrackListener {
	final Audioplayer outer;
	final AudioItem item;

	Audioplayer_1589160119_a1cecd8f4c_ResultListener(Audioplayer outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackResult(final TrackResult result) {
		Audioplayer.playResult(this.outer, this.item, result);
	}

	@Override
	public final void onError(final String message, int severity) {
		// Only severities -3 and -1 store the message in errorText. All other severities are
		// ignored.
		if (severity == -3 || severity == -1) {
			// Replaces any earlier message.
			this.outer.errorText = message;
		}
	}
}
