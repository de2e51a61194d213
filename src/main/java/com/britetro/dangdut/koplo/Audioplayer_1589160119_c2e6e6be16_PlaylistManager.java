/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, taking one
 * queued request at a time and reporting each outcome through local broadcasts. The result of a
 * load or expand is kept in the static currentPlaylist, and EXPAND and SAVE read it, so a load or
 * setCurrentPlaylist must happen first or those requests end in an error status. Each status
 * change is also stored in private shared preferences, so other components can query it through
 * the static readStatus helpers without binding to the service. A CANCEL intent is caught in
 * onStartCommand on the main thread, and onHandleIntent checks the resulting flags after each
 * step.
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

public class Audioplayer_1589160119_c2e6e6be16_PlaylistManager extends IntentService
{
  // Prefix of the actions and broadcasts handled and sent by this service
  private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160119_c2e6e6be16.PlaylistManager.";
  // Prefix of the intent extras
  private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.";
  /**
   * Preferences file holding the single "STATUS" key that setStatus writes and readStatus reads.
   */
  private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160119_c2e6e6be16.PlaylistManager";
  /**
   * Static, so it outlives any one service instance; LOAD and EXPAND replace it, and EXPAND and
   * SAVE read it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because the worker thread creates it while onStartCommand and onDestroy on the main
   * thread may cancel it.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never cleared in this class, so every later request handled by
   * the same instance sees it.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the last status, reported in the STATUS extra of error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1589160119_c2e6e6be16_PlaylistManager()
  {
    // The name is passed to IntentService, which uses it for its worker thread.
    super(Audioplayer_1589160119_c2e6e6be16_PlaylistManager.class.getSimpleName());
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; without the extra,
   * onHandleIntent would fall back to one day.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1589160119_c2e6e6be16_PlaylistManager.class);
    intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the file is stale, missing or unreadable, each with its own status, and also
   * when the loader reports cancelled or failed, in which case the status is left at LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Captured before the load, so the time spent reading the file does not count toward the
        // playlist's age.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // A positive max age rejects playlists saved too long ago or in the future
          long age = now - this.loader.timestamp;
          // With maxAgeMillis 86400000 and a file saved 90000000 ms before now, age exceeds the
          // limit and the result is STALE; a timestamp later than now gives a negative age and is
          // also STALE.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the new playlist before onHandleIntent stores it and broadcasts
          // it.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // Kept apart from ERROR_LOADING so receivers can tell a missing file from a read failure.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    // UNKNOWN is returned until some instance has written a status.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING; an IOException
   * ends there too, and only a completed save sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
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

  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    // Writes the stored copy as well, so the static queries see every transition.
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, which is acceptable here because callers run on the worker
        // thread.
        editor.commit();
      }
    }
  }

  /**
   * Receivers learn which step failed from the current status; filename and playlist id are added
   * only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", this.status.name());
    if (filename != null)
      broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
    if (playlistId != null)
      broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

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
    // A loader still running or pending is cancelled unless the status is SAVING, so a save in
    // progress is left to finish.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ((ACTION_PREFIX + "action.LOAD").equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
        // Falls back to one day (86400000 ms) when the extra is absent.
        long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // A cancel can arrive while the file loads; checking afterwards drops any playlist that
        // was loaded and reports CANCELLED_LOADING instead.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Stored before the broadcast, so receivers calling getCurrentPlaylist already see the
          // new playlist.
          setCurrentPlaylist(playlist);
          broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
          broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
          return;
        }
        // Reached with status STALE, NOT_FOUND, ERROR_LOADING or still LOADING, which is passed
        // along in the STATUS extra.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", this.status.name());
        broadcastIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
        return;
      }
      else
      {
        if ((ACTION_PREFIX + "action.EXPAND").equals(action))
        {
          setStatus(PlaylistStatus.EXPANDING);
          Playlist playlist = currentPlaylist;
          if (playlist == null)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
          }
          String playlistId = playlist.id;
          // The four array ids default to 0 and are passed unchecked to getStringArray, so callers
          // must supply all of them.
          int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
          // A null filename passes the empty-string test, so with the flag set savePlaylist runs
          // and reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false));
          Playlist expandedPlaylist = null;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes the current playlist's id, title and metadata, then builds
              // tracks from the four parallel resource arrays.
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.category = playlist.category;
                expander.artwork = playlist.artwork;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel that lands during addTracks or build discards the expanded playlist and
          // reports CANCELLED_EXPANDING.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // Order matters: status first, then AudioService, then currentPlaylist is replaced
            // before PLAYLIST_EXPANDED goes out.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              setCurrentPlaylist(expandedPlaylist);
              broadcastIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding)
            {
              // Saving runs within the same request, moving the status from EXPANDED to SAVING and
              // then SAVED or ERROR_SAVING.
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
        if ((ACTION_PREFIX + "action.SAVE").equals(action))
        {
          setStatus(PlaylistStatus.SAVING);
          // With no current playlist, savePlaylist ends in ERROR_SAVING.
          Playlist playlist = currentPlaylist;
          String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
          savePlaylist(playlist, filename);
          return;
        }
        if ((ACTION_PREFIX + "action.CANCEL").equals(action))
        {
          // Cancel requests are handled in onStartCommand
        }
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Cancel at once instead of waiting for the queued intents to be handled
    if ((intent != null) && ((ACTION_PREFIX + "action.CANCEL").equals(intent.getAction())))
    {
      // onStartCommand runs on the main thread even while onHandleIntent is busy, which is why
      // cancellation is signalled through volatile fields.
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // Stopping the service also triggers onDestroy, which repeats the cancellation for any
      // loader or expander still running.
      stopSelf();
    }
    // The CANCEL intent still goes to super, so it is queued for onHandleIntent, where it has no
    // effect.
    return super.onStartCommand(intent, flags, startId);
  }
}
