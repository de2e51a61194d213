/*
 * Forwards a track request's outcome for one AudioItem: results go to Audioplayer.playResult, and
 * errors only record their message.
 */
package com.britetro.dangdut.koplo;

final class AudioplayerTrackListener3 implements
		TrackListeners.TrackListener {

	private final AudioItem item;
	
	final Audioplayer audioplayer;

	AudioplayerTrackListener3(Audioplayer audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackResult(TrackResult trackResult) {
		Audioplayer.playResult(audioplayer, item, trackResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message in errorText; any other code is ignored.
		if ((code == -3)
				|| (code == -1)) {
			audioplayer.errorText = message;
		}
	}

}
