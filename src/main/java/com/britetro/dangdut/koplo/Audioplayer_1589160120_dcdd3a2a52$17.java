package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52$17 implements
        TrackInfoCallback {

    final Audioplayer_1589160120_dcdd3a2a52 activity;

    final AudioItem val$item;

    Audioplayer_1589160120_dcdd3a2a52$17(Audioplayer_1589160120_dcdd3a2a52 this$0,
                                         AudioItem audioitem) {
        activity = this$0;
        val$item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the info fields before showing dialog 2. A null trackinfo leaves
     * artist, album and genre as empty strings rather than null; the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1589160120_dcdd3a2a52.access$5300(activity);
        activity.infoTitle = val$item.title;
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoLocation = val$item.location;
        Audioplayer_1589160120_dcdd3a2a52.access$5100(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1589160120_dcdd3a2a52.access$5500(activity);
        activity.showDialog(2);
    }
}
