package com.britetro.dangdut.koplo;

// Shows the track info dialog once the info has been fetched.
final class Audioplayer_1589160119_7cad2af615TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer outer;

    final AudioItem item;
    
    Audioplayer_1589160119_7cad2af615TrackInfoCallback(Audioplayer parent, AudioItem item) {
        outer = parent;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown with the new fields.
        outer.removeDialog(3);
        Audioplayer.stopInfoLookup(outer);
        outer.itemName = item.name;
        // A null trackInfo still opens the dialog, with empty artist, album and title.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoTitle = trackInfo.title;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoTitle = "";
        }
        outer.infoExtra = "";
        outer.itemPath = item.path;
        Audioplayer.updateInfoText(outer);
        // The flag is set and updates are stopped before the dialog is shown.
        outer.infoReady = true;
        Audioplayer.refreshControls(outer);
        outer.showDialog(2);
    }
}
