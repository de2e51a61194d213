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
 * Handles one intent at a time on the IntentService worker thread. Every status change is also
 * written to shared preferences, so other components can read it through readStatus without
 * binding.
 */
public class Audioplayer_1589160119_c2e6e6be16_PlaylistManager extends IntentService
{
  // Prefix of the actions and broadcasts handled and sent by this service
  private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160119_c2e6e6be16.PlaylistManager.";
  // Prefix of the intent extras
  private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.";
  private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160119_c2e6e6be16.PlaylistManager";
  /**
   * Static, so it outlives a single service instance and is shared with callers of
   * getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * These fields are written from onStartCommand and onDestroy on the main thread and read by
   * onHandleIntent on the worker thread.
   */
  private volatile Playlist.PlaylistExpander builder;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1589160119_c2e6e6be16_PlaylistManager()
  {
    super(Audioplayer_1589160119_c2e6e6be16_PlaylistManager.class.getSimpleName());
  }

  /**
   * A max age of 0 loads the file whatever its timestamp.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(ACTION_PREFIX + "action.LOAD", null, paramContext, Audioplayer_1589160119_c2e6e6be16_PlaylistManager.class);
    localIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", paramString);
    localIntent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is stale, missing, unreadable, failed or cancelled. Only the first
   * three set a status here; otherwise the LOADING set by onHandleIntent remains.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localPlaylistLoader = this.loader;
    Playlist localPlaylist = null;
    if (localPlaylistLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // Time is taken before reading, so a slow read does not add to the age.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, paramString);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // A positive max age rejects playlists saved too long ago or in the future
          long l2 = l1 - this.loader.timestamp;
          // Example: saved at 1000 and read at 5000 gives an age of 4000. With a limit of 3600
          // that is STALE. A limit of 0 or less skips the check.
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * Returns UNKNOWN when nothing was stored. A stored name that is not a PlaylistStatus constant
   * makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist, or a null or empty filename, skips writing and goes straight to ERROR_SAVING
   * and an error broadcast. An IOException ends the same way.
   */
  private void savePlaylist(Playlist paramPlayListToSave, String paramString)
  {
    if ((paramPlayListToSave != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlayListToSave);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * The field and the preference change together. broadcastError reads the field, so set the
   * status before broadcasting.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so readStatus on another thread sees the new value once
        // setStatus returns.
        localEditor.commit();
      }
    }
  }

  /**
   * Filename and playlist id are added only when non-null. The status extra is whatever setStatus
   * stored last.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the persisted status, so the answer stays as last written even after the service has
   * stopped.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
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
    // While SAVING the loader is left alone, so a write in progress is not marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.builder != null) && ((this.builder.isRunning()) || (this.builder.isPending())))
      this.builder.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ((ACTION_PREFIX + "action.LOAD").equals(str1))
      {
        setStatus(PlaylistStatus.LOADING);
        String str4 = paramIntent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
        // Without the extra the limit is 86400000 ms, one day. createLoadIntent always sends 0,
        // which turns the age check off.
        long l1 = paramIntent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str4 == null) || ("".equals(str4)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str4, null);
          return;
        }
        Playlist localPlaylistLoaded = loadPlaylist(str4, l1);
        // Cancellation wins even when a playlist was read. In that case neither the current
        // playlist nor the loaded broadcast is set.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.builder != null) && (this.builder.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str4, null);
          return;
        }
        if (localPlaylistLoaded != null)
        {
          Intent localIntent = new Intent();
          localIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          // Set before broadcasting so that receivers calling getCurrentPlaylist get the new
          // playlist.
          setCurrentPlaylist(localPlaylistLoaded);
          localIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", str4);
          localIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", localPlaylistLoaded.id);
          this.broadcastManager.sendBroadcast(localIntent);
          return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // Tells receivers why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING or LOADING.
        localIntent.putExtra(EXTRA_PREFIX + "extra.STATUS", this.status.name());
        localIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", str4);
        this.broadcastManager.sendBroadcast(localIntent);
        return;
      }
      else
      {
        if ((ACTION_PREFIX + "action.EXPAND").equals(str1))
        {
          setStatus(PlaylistStatus.EXPANDING);
          Playlist localCurrentPlaylist = currentPlaylist;
          if (localCurrentPlaylist == null)
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
          }
          String str3 = localCurrentPlaylist.id;
          // A missing resource id defaults to 0, which no resource has, so getStringArray throws
          // Resources.NotFoundException.
          int i = paramIntent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
          int j = paramIntent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
          int k = paramIntent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
          int m = paramIntent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
          String str2 = paramIntent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
          // A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
          boolean bool = (!"".equals(str2)) && (paramIntent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false));
          Playlist localPlaylist2 = null;
          // A cancel received before this point skips building altogether.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, localCurrentPlaylist.id);
            return;
          }
          else if (localCurrentPlaylist != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              this.builder = new Playlist.PlaylistExpander(localCurrentPlaylist.id, localCurrentPlaylist.title);
              if (this.builder != null)
              {
                String[] arrayOfString1 = localResources.getStringArray(i);
                String[] arrayOfString2 = localResources.getStringArray(j);
                String[] arrayOfString3 = localResources.getStringArray(k);
                String[] arrayOfString4 = localResources.getStringArray(m);
                Playlist.PlaylistExpander localPlaylistExpander1 = this.builder;
                localPlaylistExpander1.description = localCurrentPlaylist.description;
                localPlaylistExpander1.author = localCurrentPlaylist.author;
                localPlaylistExpander1.category = localCurrentPlaylist.category;
                localPlaylistExpander1.artwork = localCurrentPlaylist.artwork;
                localPlaylist2 = localPlaylistExpander1.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
              }
            }
          }
          // Checked after build so that a cancel during addTracks or build discards the result.
          if ((this.builder != null) && (this.builder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, str3);
            return;
          }
          if (localPlaylist2 != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(localPlaylist2);
            if (localPlaylist2 != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
              localIntent.addCategory("android.intent.category.DEFAULT");
              // Replaces the unexpanded playlist before the broadcast goes out.
              setCurrentPlaylist(localPlaylist2);
              localIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", localPlaylist2.id);
              this.broadcastManager.sendBroadcast(localIntent);
            }
            if (bool)
            {
              // Saves the expanded playlist within the same intent, so no other intent runs
              // between expanding and saving.
              savePlaylist(localPlaylist2, str2);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, str3);
          }
          return;
        }
        if ((ACTION_PREFIX + "action.SAVE").equals(str1))
        {
          // Saves the static current playlist. If none is loaded, savePlaylist reports
          // ERROR_SAVING.
          setStatus(PlaylistStatus.SAVING);
          Playlist localPlaylist1 = currentPlaylist;
          String str2 = paramIntent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
          savePlaylist(localPlaylist1, str2);
          return;
        }
        if ((ACTION_PREFIX + "action.CANCEL").equals(str1))
        {
          // Cancel requests are handled in onStartCommand
        }
      }
    }
  }

  /**
   * Runs on the main thread. The cancelled flag is never cleared on this instance, so any LOAD or
   * EXPAND intent it still handles ends as cancelled.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Cancel at once instead of waiting for the queued intents to be handled
    if ((paramIntent != null) && ((ACTION_PREFIX + "action.CANCEL").equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.builder != null)
        this.builder.cancel();
      // Ends the service, so onDestroy also cancels a running loader or expander.
      stopSelf();
    }
    // The cancel intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
