package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52_InfoCallback implements
        TrackInfoCallback {

    final Audioplayer activity;

    final AudioItem val$item;

    Audioplayer_1589160120_dcdd3a2a52_InfoCallback(Audioplayer this$0,
                                         AudioItem audioitem) {
        activity = this$0;
        val$item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the info fields before showing dialog 2. A null trackinfo leaves
     * artist, album and title as empty strings rather than null; the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer.stopInfoLookup(activity);
        activity.itemName = val$item.name;
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoTitle = trackinfo.title;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoTitle = "";
        }
        activity.infoExtra = "";
        activity.itemPath = val$item.path;
        Audioplayer.updateInfoText(activity);
        activity.infoReady = true;
        Audioplayer.refreshControls(activity);
        activity.showDialog(2);
    }
}
