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

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Each step writes
 * its status to shared preferences, so the static is* checks can read it from any context, even
 * after this instance has stopped.
 */
public class Audioplayer_1589160120_13de620b3a_PlaylistManager extends IntentService
{
  /**
   * loader, expander, cancelled and status are volatile because onStartCommand and onDestroy run
   * on the main thread and touch what the worker thread is using.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Never reset once set, so it holds for every later intent this instance handles.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives the service instance. EXPAND and SAVE both work on whatever it holds.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1589160120_13de620b3a_PlaylistManager()
  {
    super("Audioplayer_1589160120_13de620b3a_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist. Intents without this extra get
   * 86400000 ms (24 hours) instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1589160120_13de620b3a_PlaylistManager.class);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, cancelled or failed. Cancelled and
   * failed set no status, so the caller's LOADING stays.
   */
  private Playlist loadPlaylist(String filename, long maxage)
  {
    Playlist localPlaylist = null;
    this.loader = new Playlist.PlaylistLoader();
    PlaylistStatus localPlaylistStatus1;
    if (this.loader != null)
    {
      try
      {
        long l1 = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // Age of the stored playlist. For example, now 90,000,000 and timestamp 1,000,000 gives
          // 89,000,000 ms, which is over a 24-hour limit. A negative age (timestamp in the future)
          // also counts as stale.
          long l2 = l1 - this.loader.timestamp;
          // a non-positive max age accepts a playlist of any age
          if ((maxage > 0L) && ((l2 < 0L) || (l2 > maxage)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // Status and AudioService are updated before onHandleIntent broadcasts PLAYLIST_LOADED.
          localPlaylist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus1 = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus1 = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus1);
    }
    return localPlaylist;
  }

  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      boolean bool = localSharedPreferences.contains("STATUS");
      if (bool)
      {
        PlaylistStatus localPlaylistStatus2 = PlaylistStatus.UNKNOWN;
        String str = localPlaylistStatus2.name();
        // A stored string that is not a PlaylistStatus name makes valueOf throw
        // IllegalArgumentException.
        localPlaylistStatus1 = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", str));
      }
    }
    return localPlaylistStatus1;
  }

  public static String getPrefix()
  {
    return "com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an error
   * broadcast.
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
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The field is set first, then preferences, so broadcastError reads the same status the static
   * checks see.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        String str = status.name();
        localEditor.putString(key, str);
        // commit writes synchronously, so a status check right after this call sees the new value.
        localEditor.commit();
      }
    }
  }

  /**
   * STATUS is always sent. FILENAME and PLAYLIST_ID are sent only when non-null.
   */
  private void broadcastError(String filename, String pid)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    String str3 = this.status.name();
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", str3);
    if (filename != null)
    {
      localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
    }
    if (pid != null)
    {
      localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", pid);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the persisted status, so it works without a running service instance.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = getStatus(paramContextWrapper);
    PlaylistStatus localPlaylistStatus2 = PlaylistStatus.EXPANDING;
    return localPlaylistStatus1 == localPlaylistStatus2;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus localPlaylistStatus1 = getStatus(context);
    PlaylistStatus localPlaylistStatus2 = PlaylistStatus.LOADING;
    if (localPlaylistStatus1 != localPlaylistStatus2)
    {
      PlaylistStatus localPlaylistStatus3 = PlaylistStatus.EXPANDING;
      if (localPlaylistStatus1 != localPlaylistStatus3)
        return false;
    }
    return true;
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus localPlaylistStatus1 = getStatus(context);
    PlaylistStatus localPlaylistStatus2 = PlaylistStatus.SAVING;
    if (localPlaylistStatus1 != localPlaylistStatus2)
    {
      PlaylistStatus localPlaylistStatus3 = PlaylistStatus.EXPANDING;
      if (localPlaylistStatus1 != localPlaylistStatus3)
        return false;
    }
    return true;
  }

  public void onCreate()
  {
    super.onCreate();
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    this.broadcastManager = localBroadcastManager;
  }

  /**
   * A running save is left to finish. A pending or running load and a pending or running expansion
   * are cancelled.
   */
  public void onDestroy()
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.SAVING;
    if ((this.status != localPlaylistStatus) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
    {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String str1 = intent.getAction();
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.LOAD".equals(str1))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
      // Falls back to 86400000 ms (24 hours) when the intent has no max age. createLoadIntent
      // always sends 0.
      long l = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename != null) && (!"".equals(filename)))
      {
        Playlist localPlaylist = loadPlaylist(filename, l);
        // A cancel that arrived during loading wins over the result and is reported as
        // CANCELLED_LOADING.
        if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
        {
          if (localPlaylist != null)
          {
            Intent localIntent1 = new Intent();
            localIntent1.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntent1.addCategory("android.intent.category.DEFAULT");
            // Set before the broadcast so receivers calling getCurrentPlaylist get this playlist.
            currentPlaylist = localPlaylist;
            localIntent1.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
            localIntent1.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
            this.broadcastManager.sendBroadcast(localIntent1);
            return;
          }
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent2.addCategory("android.intent.category.DEFAULT");
          // Carries the status left by loadPlaylist, such as STALE, NOT_FOUND or ERROR_LOADING.
          localIntent2.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
          localIntent2.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(localIntent2);
          return;
        }
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      // Reached only for a null or empty filename.
      setStatus(PlaylistStatus.ERROR_LOADING);
      broadcastError(filename, null);
      return;
    }
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.EXPAND".equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = currentPlaylist;
      if (localPlaylist1 != null)
      {
        String playlistId = localPlaylist1.id;
        boolean saveAfterExpanding = false;
        // All four must name string array resources. getStringArray throws
        // Resources.NotFoundException for an id such as the default 0.
        int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
        // A null filename passes this check, and savePlaylist then ends with ERROR_SAVING.
        if ((!"".equals(filename)) && (intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        {
          saveAfterExpanding = true;
        }
        Playlist localPlaylist2;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist1.id);
          localPlaylist2 = null;
          return;
        }
        else
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            this.expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
            if (this.expander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(filesResId);
              String[] arrayOfString2 = localResources.getStringArray(titlesResId);
              String[] arrayOfString3 = localResources.getStringArray(descriptionsResId);
              String[] arrayOfString4 = localResources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander localPlaylistExpander = this.expander;
              localPlaylistExpander.description = localPlaylist1.description;
              localPlaylistExpander.author = localPlaylist1.author;
              localPlaylistExpander.category = localPlaylist1.category;
              localPlaylistExpander.artwork = localPlaylist1.artwork;
              localPlaylist2 = localPlaylistExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
            else
            {
              localPlaylist2 = null;
            }
          }
          else
          {
            localPlaylist2 = null;
          }
        }
        // Checked after build, so a cancel that arrived mid-expansion discards the result.
        if ((this.expander != null) && (this.expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (localPlaylist2 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(localPlaylist2);
          Intent localIntent3 = new Intent();
          localIntent3.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent3.addCategory("android.intent.category.DEFAULT");
          // Replaced before the broadcast so receivers see the expanded playlist. The optional
          // save below writes this same playlist.
          currentPlaylist = localPlaylist2;
          localIntent3.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
          this.broadcastManager.sendBroadcast(localIntent3);
          if (saveAfterExpanding)
          {
            savePlaylist(localPlaylist2, filename);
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
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.SAVE".equals(str1))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
    }
    // the CANCEL action is handled in onStartCommand
  }

  /**
   * CANCEL is handled here on the main thread because onHandleIntent would only see it after the
   * running LOAD or EXPAND finished.
   */
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_13de620b3a.PlaylistManager.action.CANCEL".equals(str1))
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
    // The CANCEL intent is still passed on. onHandleIntent has no branch for it, so it does
    // nothing there.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
