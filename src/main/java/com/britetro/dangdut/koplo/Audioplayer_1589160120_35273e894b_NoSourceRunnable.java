/*
 * Shows dialog 2 for an item with no track source: name and path come from the item, while artist,
 * album, title and extra are set to empty strings.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_35273e894b_NoSourceRunnable
  implements Runnable
{
  final Audioplayer audioplayer;
  final AudioItem item;

  Audioplayer_1589160120_35273e894b_NoSourceRunnable(Audioplayer audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    Audioplayer.stopInfoLookup(audioplayer);
    // Controls refresh before the fields and infoReady change, unlike the info callback.
    Audioplayer.refreshControls(audioplayer);
    audioplayer.itemName = item.name;
    audioplayer.infoArtist = "";
    audioplayer.infoAlbum = "";
    audioplayer.infoTitle = "";
    audioplayer.infoExtra = "";
    audioplayer.itemPath = item.path;
    Audioplayer.updateInfoText(audioplayer);
    // Set before showDialog so the pending flag is already true when dialog 2 is created.
    audioplayer.infoReady = true;
    audioplayer.showDialog(2);
  }
}
