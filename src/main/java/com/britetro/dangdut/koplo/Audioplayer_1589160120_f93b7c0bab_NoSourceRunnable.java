/*
 * Runnable that shows dialog 2 for an AudioItem without track metadata, using only its name and
 * path and clearing the other info fields.
 */
package com.britetro.dangdut.koplo;

final class Audioplayer_1589160120_f93b7c0bab_NoSourceRunnable implements Runnable {

  final Audioplayer owner;
  final AudioItem ai;

  Audioplayer_1589160120_f93b7c0bab_NoSourceRunnable(Audioplayer owner, AudioItem audioItem) {
    this.owner = owner;
    ai = audioItem;
  }

  @Override
  public final void run() {

    owner.removeDialog(3);
    Audioplayer.stopInfoLookup(owner);
    // Controls are refreshed before the fields change and before infoReady is set.
    Audioplayer.refreshControls(owner);

    owner.itemName = ai.name;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoTitle = "";
    owner.infoExtra = "";
    owner.itemPath = ai.path;
    Audioplayer.updateInfoText(owner);
    owner.infoReady = true;
    owner.showDialog(2);
  }
}
