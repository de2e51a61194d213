package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_dcdd3a2a52$18 implements Runnable {

    final Audioplayer_1589160120_dcdd3a2a52 activity;
    final AudioItem val$item;

    Audioplayer_1589160120_dcdd3a2a52$18(Audioplayer_1589160120_dcdd3a2a52 this$0,
                                         AudioItem audioitem) {
        activity = this$0;
        val$item = audioitem;
    }

    /**
     * Fallback that shows dialog 2 with only the item's title and location, clearing every other
     * info field to an empty string.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1589160120_dcdd3a2a52.access$5300(activity);
        Audioplayer_1589160120_dcdd3a2a52.access$5500(activity);
        activity.infoTitle = val$item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = val$item.location;
        Audioplayer_1589160120_dcdd3a2a52.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
