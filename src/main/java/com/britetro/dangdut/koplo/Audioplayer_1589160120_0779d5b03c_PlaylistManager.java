/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent picks the action. loadPlaylist and
 * savePlaylist do the file work through a Playlist.PlaylistLoader, and EXPAND builds a new
 * playlist from four string-array resources through a Playlist.PlaylistExpander. The static
 * currentPlaylist is shared by every instance: LOAD and EXPAND replace it, and EXPAND and SAVE
 * read it, so a load or setCurrentPlaylist call has to come first. Every status change is also
 * committed to shared preferences, so the static status queries work from any context.
 */
package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589160120_0779d5b03c_PlaylistManager
    extends IntentService
{

  /**
   * Null until a LOAD succeeds or setCurrentPlaylist is called; while null, EXPAND ends in
   * ERROR_EXPANDING and SAVE in ERROR_SAVING.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
   * broadcastError sends its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Kept in fields so that onStartCommand and onDestroy, on the main thread, can cancel whichever
   * helper the worker is using.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Set by a CANCEL intent and never cleared in this instance, so any later LOAD or EXPAND handled
   * by the same instance reports cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.LOAD", null,
                                    context, Audioplayer_1589160120_0779d5b03c_PlaylistManager.class);
    intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                         filename);
    intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
                         0L);
    return intent;
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error.
   * On cancel or hasFailed the status is left as the caller set it.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.playlistStore = new Playlist.PlaylistLoader();
    if (this.playlistStore == null)
    {
      return playlist;
    }
    try
    {
      long now = System.currentTimeMillis();
      this.playlistStore.load(this, filename);
      // Returning null here leaves the choice to onHandleIntent, which reports CANCELLED_LOADING
      // or a PLAYLIST_NOT_LOADED broadcast.
      if (this.playlistStore.isCancelled()) {
        return null;
      }
      if (this.playlistStore.hasFailed()) {
        return null;
      }
      // a positive max age rejects files saved too long ago or in the future
      long age = now - this.playlistStore.timestamp;
      // Example with max age 5000: now 10000 and timestamp 4000 give age 6000, which is too old;
      // timestamp 12000 gives age -2000; both become STALE.
      if ((maxAgeMillis > 0L)
              && ((age < 0L) || (age > maxAgeMillis)) )
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      playlist = this.playlistStore.createPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      // AudioService is told about the playlist here, before onHandleIntent checks for
      // cancellation and stores it in currentPlaylist.
      AudioService.onPlaylistLoaded(playlist);
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return playlist;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Gives UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException if the
   * stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager",
                                                                                     Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                                                                                      PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * The extra keys do not share this prefix; they start with
   * com.britetro.dangdut.koplo.PlaylistManager.extra. instead.
   */
  public static String getActionPrefix()
  {
    return "com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    // A missing playlist or an empty filename fails before any loader is made; a null filename is
    // then left out of the error broadcast.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loader left from an earlier load, so that onDestroy and CANCEL act on the
      // save in progress.
      this.playlistStore = new Playlist.PlaylistLoader(playlist);
      if (this.playlistStore == null)
      {
        return;
      }
      try
      {
        this.playlistStore.save(this, filename);
        // Only success broadcasts PLAYLIST_SAVED and returns; an IOException falls through to the
        // error broadcast with ERROR_SAVING.
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
      }
      broadcastError(filename, null);
    }
  }

  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                         filename);
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * commit writes synchronously, so readStatus sees the new value as soon as this returns.
   */
  private void putStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager",
                                                                    Context.MODE_PRIVATE);
    if (prefs == null)
    {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    if (editor == null)
    {
      return;
    }
    editor.putString(key, status.name());
    editor.commit();
  }

  /**
   * Filename and playlist id are added only when non-null, so receivers have to treat both as
   * optional.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
                         this.status
                                 .name());
    if (filename != null) {
      broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                           filename);
    } if (playlistId != null) {
      broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                           playlistId);
    }
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These queries read the persisted status rather than the field, so they need no reference to
   * the running service.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  public Audioplayer_1589160120_0779d5b03c_PlaylistManager()
  {
    super("Audioplayer_1589160120_0779d5b03c_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast helper uses this manager, and it relies on onCreate having run before any
    // intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running save is left to finish; only a pending or running load has its loader state set to
    // CANCELLED.
    if (this.status != PlaylistStatus.SAVING)
    {
      if (this.playlistStore != null) {
        if ((this.playlistStore.isPending()) || (this.playlistStore.isRunning())) {
          this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      } }
    if (this.playlistExpander != null) {
      if ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending())) {
        this.playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }

  /**
   * LOAD, EXPAND and SAVE each set a starting status and end with one broadcast, or two when
   * EXPAND also saves; CANCEL and unknown actions send none.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
      // With no max-age extra the default is 86400000 ms, which is 24 hours.
      long maxAgeMillis = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                         86400000L);

      if ((filename == null) || ("".equals(filename))) {
       setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      } else { Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation outranks any result, so a playlist loaded just before a CANCEL is dropped
        // and currentPlaylist stays as it was, although AudioService was already told about it in
        // loadPlaylist.
        if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander
                .isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else if (playlist == null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
                               this.status
                                       .name());
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                               filename);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        } else if (playlist != null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Set before the broadcast, so receivers that call getCurrentPlaylist already see the
          // new playlist.
          currentPlaylist = playlist;
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                               filename);
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                               playlist
                                       .id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
        }
      }
    }
    else if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.EXPAND"
.equals(action))
    {
      Playlist expandedPlaylist = null;
      setStatus(PlaylistStatus.EXPANDING);
      // Takes whatever currentPlaylist holds when this intent is handled, so a LOAD queued ahead
      // of it decides the input.
      Playlist playlist = currentPlaylist;
      String playlistId = (playlist != null) ? playlist.id : null;
      if (playlist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      } else {
        int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID",
                                        0);
        int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID",
                                        0);
        int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                        0);
        int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                        0);
        String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
        // A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                                           false));
        // This check runs before any resources are read; a CANCEL that arrives during the build is
        // caught by the expander check further down.
        if (this.cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist
                  .id);
          return;
        }
        else if (playlist != null) {
          Resources resources = getResources();
          if (resources != null) {
            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                                                                     playlist
                                                                             .title);
            if (this.playlistExpander != null)
            {
              // The four arrays are passed to addTracks in this order, and the copied category,
              // author, description and artwork carry the source playlist's metadata over.
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              this.playlistExpander.category = playlist.category;
              this.playlistExpander.author = playlist.author;
              this.playlistExpander.description = playlist.description;
              this.playlistExpander.artwork = playlist.artwork;
              expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }

        // A cancel during the build wins, and the built playlist is thrown away.
        if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else if (expandedPlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        } else {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService gets the expanded playlist, which currentPlaylist also becomes.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                                 expandedPlaylist
                                         .id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
          }
          // The save runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED first
          // and then PLAYLIST_SAVED or ERROR.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
          }
          return;
        }
      }
    }
    else if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.SAVE".equals(action))
    {
      // readStatus shows SAVING even for a request that savePlaylist then rejects with
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent
              .getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
    } else if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.CANCEL".equals(action)) {
      // cancelling is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread as each intent arrives and before it is queued, which is how a
    // CANCEL reaches work that is already running on the worker.
    if ((intent != null) && ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.CANCEL"
            .equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistStore != null) {
        this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent still goes to super, so it is queued and then ignored by onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
