/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, while CANCEL is handled on the main thread in onStartCommand. Every status
 * change goes through setStatus, which also writes it to SharedPreferences so the static queries
 * can read it from any ContextWrapper. Results reach listeners as local broadcasts. The static
 * currentPlaylist links the steps: a successful load or expand sets it, and EXPAND and SAVE read
 * it.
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

public class Audioplayer_1589160120_13de620b3a_PlaylistManager extends IntentService
{
  /**
   * Volatile because onStartCommand and onDestroy set its state on the main thread while the
   * worker thread uses it; each load and each save replaces it.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Set only by EXPAND and kept after it ends, so its cancelled state can still affect the checks
   * made by a later LOAD.
   */
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set by CANCEL and never cleared here, so every later LOAD or EXPAND in the same service
   * instance ends as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy; broadcastError and the PLAYLIST_NOT_LOADED broadcast read this one, while the
   * static queries read the persisted copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives service instances and is shared with callers through getCurrentPlaylist
   * and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1589160120_13de620b3a_PlaylistManager()
  {
    super("Audioplayer_1589160120_13de620b3a_PlaylistManager");
  }

  /**
   * A max age of 0 overrides the 86400000 ms (24 hour) default that onHandleIntent uses when the
   * extra is absent, so a playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.LOAD", null, context, Audioplayer_1589160120_13de620b3a_PlaylistManager.class);
    intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null unless the loader finishes without being cancelled or failing. When it is
   * cancelled or has failed without throwing, the status stays LOADING, and that is the STATUS
   * value the not-loaded broadcast then carries.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    PlaylistStatus errorStatus;
    if (this.loader != null)
    {
      try
      {
        // Taken before loading, so age is measured from when loading began. Example: timestamp
        // 1000 and now 5000 give an age of 4000; with maxAge 3000 the result is STALE and null.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a non-positive max age accepts a playlist of any age
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService gets the playlist before onHandleIntent sends PLAYLIST_LOADED.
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
    }
    return playlist;
  }

  /**
   * A stored string that is not a PlaylistStatus constant name makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      if (prefs.contains("STATUS"))
      {
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  public static String getPrefix()
  {
    return "com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename skips the save and goes to ERROR_SAVING. An
   * IOException ends the same way, and the error broadcast carries the given filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the loader here means onDestroy sees this saving loader, and it leaves it alone
      // while the status is SAVING.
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

  /**
   * commit writes synchronously, so the stored status is already updated when the broadcast that
   * follows is sent.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager", Context.MODE_PRIVATE);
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
   * The STATUS extra comes from the current status, so callers set the error status before calling
   * this.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
    {
      broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(broadcastIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Reads the persisted value, so the answer reflects the last status any instance wrote, even
   * after the service has stopped.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    if (status != PlaylistStatus.LOADING)
    {
      if (status != PlaylistStatus.EXPANDING)
        return false;
    }
    return true;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    if (status != PlaylistStatus.SAVING)
    {
      if (status != PlaylistStatus.EXPANDING)
        return false;
    }
    return true;
  }

  /**
   * The broadcast methods depend on this field, and onCreate runs before any onHandleIntent.
   */
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  public void onDestroy()
  {
    // Pending or running jobs are marked cancelled. The loader is skipped while saving, so
    // destroying the service does not mark an in-progress save as cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
    {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, taking intents in arrival order.
   */
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.LOAD".equals(action))
    {
      // Persisted before the filename is checked, so a missing filename moves the status from
      // LOADING to ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
      long maxAgeMillisecs = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename != null) && (!"".equals(filename)))
      {
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        // Any cancellation source, including an expander left cancelled by an earlier EXPAND,
        // turns a finished load into CANCELLED_LOADING, even when a playlist was returned.
        if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
        {
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers can fetch the playlist with getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
            return;
          }
          // Covers stale, not found, I/O error and loader failure; the STATUS extra tells them
          // apart.
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(broadcastIntent);
          return;
        }
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      setStatus(PlaylistStatus.ERROR_LOADING);
      broadcastError(filename, null);
      return;
    }
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion always starts from the current playlist; without one the result is
      // ERROR_EXPANDING with no playlist id.
      Playlist playlist = currentPlaylist;
      if (playlist != null)
      {
        String playlistId = playlist.id;
        boolean saveAfterExpanding = false;
        // Each id must name a string-array resource; getStringArray throws
        // Resources.NotFoundException otherwise, including for the default of 0.
        int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
        // A null filename passes this test, so saving can still be requested, and savePlaylist
        // then reports ERROR_SAVING.
        if ((!"".equals(filename)) && (intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        {
          saveAfterExpanding = true;
        }
        Playlist expandedPlaylist;
        // Checked before any resources are read, so a CANCEL received earlier stops the work at
        // once.
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          expandedPlaylist = null;
          return;
        }
        else
        {
          Resources resources = getResources();
          if (resources != null)
          {
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              // Metadata is copied from the current playlist, and the tracks come from the four
              // parallel arrays.
              this.expander.description = playlist.description;
              this.expander.author = playlist.author;
              this.expander.category = playlist.category;
              this.expander.artwork = playlist.artwork;
              expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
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
        // A cancel that arrives while tracks are being added wins over a built result.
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
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Replaced before the broadcast, and saving comes after it, so PLAYLIST_EXPANDED always
          // arrives before PLAYLIST_SAVED.
          currentPlaylist = expandedPlaylist;
          broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(broadcastIntent);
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
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, null);
      return;
    }
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.SAVE".equals(action))
    {
      // Saves whatever playlist is current at this moment, which may be the result of a load or an
      // expand handled earlier.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
    }
    // the CANCEL action is handled in onStartCommand
  }

  /**
   * Runs on the main thread before the intent is queued, so CANCEL reaches the loader and expander
   * while a job is still running. The CANCEL intent is still passed to super and queued, but
   * onHandleIntent has no branch for it.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.loader != null)
        {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null)
          this.expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
