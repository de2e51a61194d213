package com.britetro.dangdut.koplo;

/**
 * Same result as the metadata callback when no metadata is available: only the title and path are
 * filled and the rest is blanked.
 */
final class Audioplayer_1589160120_7919a8eb0e$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1589160120_7919a8eb0e audioplayer;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Audioplayer_1589160120_7919a8eb0e.access$5300(audioplayer);
        Audioplayer_1589160120_7919a8eb0e.access$5500(audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoPath = item.path;
        Audioplayer_1589160120_7919a8eb0e.access$5100(audioplayer);
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1589160120_7919a8eb0e$18(Audioplayer_1589160120_7919a8eb0e audioplayer_1589160120_7919a8eb0e, AudioItem audioitem)
    {
        audioplayer = audioplayer_1589160120_7919a8eb0e;
        item = audioitem;
    }
}
