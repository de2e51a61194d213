package com.britetro.dangdut.koplo;

/**
 * Fills the track info fields from the metadata and item, then switches from dialog 3 to dialog 2.
 */
final class Audioplayer_1589160120_7919a8eb0e$17 implements MetadataCallback
{
    final Audioplayer_1589160120_7919a8eb0e audioplayer;
    final AudioItem item;

    Audioplayer_1589160120_7919a8eb0e$17(Audioplayer_1589160120_7919a8eb0e audioplayer_1589160120_7919a8eb0e, AudioItem audioitem)
    {
        audioplayer = audioplayer_1589160120_7919a8eb0e;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackInfo trackinfo)
    {
        audioplayer.removeDialog(3);
        Audioplayer_1589160120_7919a8eb0e.access$5300(audioplayer);
        audioplayer.infoTitle = item.title;
        // With no metadata, the fields are blanked so the dialog never shows the previous track's
        // values.
        if (trackinfo != null)
        {
            audioplayer.infoArtist = trackinfo.artist;
            audioplayer.infoAlbum = trackinfo.album;
            audioplayer.infoGenre = trackinfo.genre;
        } else
        {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        // The comment is always cleared, and the title and path always come from the item.
        audioplayer.infoComment = "";
        audioplayer.infoPath = item.path;
        Audioplayer_1589160120_7919a8eb0e.access$5100(audioplayer);
        audioplayer.showingTrackInfo = true;
        Audioplayer_1589160120_7919a8eb0e.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
