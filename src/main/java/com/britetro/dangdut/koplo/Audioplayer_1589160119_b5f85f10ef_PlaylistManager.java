/*
 * IntentService that loads, expands and saves a Playlist on its worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action: LOAD reads a file through PlaylistLoader with an age limit, EXPAND rebuilds the static
 * currentPlaylist with tracks from string-array resources, and SAVE writes currentPlaylist to a
 * file. Each status change goes through setStatus, which keeps it in a volatile field and also
 * commits it to private SharedPreferences, so the static status checks work from any Context.
 * CANCEL is acted on in onStartCommand on the main thread, where it sets volatile flags that the
 * worker checks between steps.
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

public class Audioplayer_1589160119_b5f85f10ef_PlaylistManager extends IntentService
{
  /**
   * Action and broadcast strings start with getPrefix(), while the EXTRA_ keys use a shorter
   * prefix without the class segment; receivers must use these exact keys.
   */
  private static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.action.EXPAND";
  private static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.action.SAVE";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILENAME = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_TITLES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Static, so the loaded or expanded playlist outlives each service instance and is shared with
   * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE read it, and LOAD and EXPAND
   * replace it on success.
   */
  private static Playlist currentPlaylist;
  /**
   * The worker thread writes these, and onStartCommand and onDestroy read them on the main thread,
   * hence volatile.
   */
  private volatile Playlist.PlaylistLoader playlistTask;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Mirrors the last value passed to setStatus; broadcastError and PLAYLIST_NOT_LOADED send its
   * name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1589160119_b5f85f10ef_PlaylistManager()
  {
    super("Audioplayer_1589160119_b5f85f10ef_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness test in loadPlaylist, so the file is accepted however
   * old it is; an intent without that extra gets a 24-hour limit instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160119_b5f85f10ef_PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, filename);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }

  /**
   * Returns a playlist only when the load finished without cancel or failure and the data is
   * fresh. Every other path returns null: with STALE, NOT_FOUND or ERROR_LOADING set, or with the
   * status left at LOADING when the loader reports cancel or failure without throwing.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.playlistTask = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.playlistTask == null)
      return playlist;
    PlaylistStatus errorStatus;
    try
    {
      // now is taken before the read, so age is measured from when loading started.
      long now = System.currentTimeMillis();
      this.playlistTask.load(this, filename);
      if ((!this.playlistTask.isCancelled()) && (!this.playlistTask.hasFailed()))
      {
        long age = now - this.playlistTask.timestamp;
        // A limit of 0 or less skips the test, and a negative age (a timestamp after now) also
        // counts as stale. Example: with a limit of 86400000 and a timestamp 90000000 ms before
        // now, age 90000000 exceeds the limit, so the status becomes STALE and the result is null.
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = this.playlistTask.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(errorStatus);
    return playlist;
  }

  /**
   * Reads the value that setStatus persisted, so any Context can check progress without a
   * reference to the service, and gets UNKNOWN when nothing is stored. A stored string that is not
   * a constant name would make valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager", Context.MODE_PRIVATE);
    return (prefs != null) && (prefs.contains("STATUS"))
        ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()))
        : status;
  }

  public static String getPrefix()
  {
    return "com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, or a null or empty filename, skips the write. Like an IOException, it ends in
   * ERROR_SAVING and an error broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistTask = new Playlist.PlaylistLoader(playlist);
      if (this.playlistTask == null)
        return;
      try
      {
        this.playlistTask.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // Returning here keeps a successful save from falling through to the error status below.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Routing every change through here keeps the field and the stored copy in step; commit() writes
   * synchronously on the calling thread.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    persistStatus("STATUS", status);
  }

  private void broadcastSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void persistStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Receivers learn the kind of failure from the STATUS extra, so callers set the status before
   * calling; filename and id are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      localIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * onDestroy does not reset the stored status, so these checks report the last value written,
   * even after the service has stopped.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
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

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running or pending load is cancelled, except while the status is SAVING, so a save in
    // progress is left to finish; a running or pending expander is cancelled in every case.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistTask != null) && ((this.playlistTask.isRunning()) || (this.playlistTask.isPending())))
      this.playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread; a null intent is ignored.
    if (intent == null)
      return;
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // 86400000 ms is 24 hours. It applies only when the extra is absent, since createLoadIntent
      // always puts 0.
      long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMillis);
      // A CANCEL handled during the load sets these flags, and cancellation wins even over a
      // returned playlist, which is then discarded without replacing currentPlaylist.
      if ((this.cancelled) || ((this.playlistTask != null) && (this.playlistTask.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = playlist;
          localIntent2.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
          localIntent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          this.broadcastManager.sendBroadcast(localIntent2);
        }
        return;
      }
      // Reached when loadPlaylist returned null without a cancel. STATUS then holds STALE,
      // NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed without throwing.
      Intent localIntent1 = new Intent();
      localIntent1.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent1.addCategory(Intent.CATEGORY_DEFAULT);
      localIntent1.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
      localIntent1.putExtra(EXTRA_FILENAME, filename);
      this.broadcastManager.sendBroadcast(localIntent1);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist; without one it
      // fails with ERROR_EXPANDING.
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      boolean saveAfterExpanding = false;
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // A null filename passes this test. If the flag is set, savePlaylist then rejects the name,
      // and the run ends in ERROR_SAVING after PLAYLIST_EXPANDED was sent.
      if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
        saveAfterExpanding = true;
      Playlist expandedPlaylist;
      // A CANCEL that arrived before this point stops the expand before any resources are read.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        expandedPlaylist = null;
        return;
      }
      else if (playlist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The new playlist keeps the current id and title and copies description, artwork,
          // author and category; its tracks come from the four string arrays named by the intent's
          // resource ids.
          this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            expander.description = playlist.description;
            expander.artwork = playlist.artwork;
            expander.author = playlist.author;
            expander.category = playlist.category;
            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
      }
      else
      {
        expandedPlaylist = null;
      }
      // A cancel during addTracks or build wins over any result, and currentPlaylist stays
      // unchanged.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent localIntent3 = new Intent();
          localIntent3.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_b5f85f10ef.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent3.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expandedPlaylist;
          localIntent3.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(localIntent3);
        }
        // With the save flag set, the final status becomes SAVED or ERROR_SAVING rather than
        // EXPANDED.
        if (saveAfterExpanding)
        {
          savePlaylist(expandedPlaylist, filename);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      // savePlaylist sets SAVING again itself; a null currentPlaylist or a missing filename ends
      // in ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      return;
    }
    if (ACTION_CANCEL.equals(action))
    {
      // Cancellation is handled in onStartCommand
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread as each intent arrives, so a CANCEL takes effect while an
    // earlier intent is still being handled; the CANCEL intent is still passed on to
    // super.onStartCommand.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistTask != null)
        this.playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // stopSelf leads to onDestroy, which cancels again any task still running or pending.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
