package com.britetro.dangdut.koplo;

// Shows the track info dialog once the info has been fetched.
final class Audioplayer_1589160119_7cad2af615TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1589160119_7cad2af615 outer;

    final AudioItem val$item;
    
    Audioplayer_1589160119_7cad2af615TrackInfoCallback(Audioplayer_1589160119_7cad2af615 parent, AudioItem item) {
        outer = parent;
        val$item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the new fields.
        outer.removeDialog(3);
        outer.cancelLongPress();
        outer.infoTitle = (val$item.title);
        // A null trackInfo still opens the dialog, with empty artist, album and summary.
        if (trackInfo != null) {
            outer.infoArtist = (trackInfo.artist);
            outer.infoAlbum = (trackInfo.album);
            outer.infoSummary = (trackInfo.summary);
        } else {
            outer.infoArtist = ("");
            outer.infoAlbum = ("");
            outer.infoSummary = ("");
        }
        outer.infoNotes = ("");
        outer.infoLink = (val$item.link);
        outer.updateSeekBar();
        // The flag is set and updates are stopped before the dialog is shown.
        outer.showingTrackInfo = true;
        outer.stopUpdates();
        outer.showDialog(2);
    }
}
