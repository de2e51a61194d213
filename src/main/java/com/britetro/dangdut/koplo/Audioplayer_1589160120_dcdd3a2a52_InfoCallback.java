package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52_InfoCallback implements
        TrackInfoCallback {

    final Audioplayer activity;

    final AudioItem item;

    Audioplayer_1589160120_dcdd3a2a52_InfoCallback(Audioplayer activity,
                                         AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Closes dialog 3 and fills the info fields before showing dialog 2. A null info leaves
     * artist, album and title as empty strings rather than null; the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer.stopInfoLookup(activity);
        activity.itemName = item.name;
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoTitle = info.title;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoTitle = "";
        }
        activity.infoExtra = "";
        activity.itemPath = item.path;
        Audioplayer.updateInfoText(activity);
        activity.infoReady = true;
        Audioplayer.refreshControls(activity);
        activity.showDialog(2);
    }
}
