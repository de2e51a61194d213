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
 * IntentService that runs LOAD, EXPAND and SAVE intents one at a time on its worker thread.
 * Results go out as local broadcasts, and the status is also saved to shared preferences so other
 * components can read it through readStatus.
 */
public class Audioplayer_1589160120_0779d5b03c_PlaylistManager
    extends IntentService
{

  /**
   * Static, so it outlives this service instance. It is replaced only when a LOAD or EXPAND
   * succeeds.
   */
  private static Playlist currentPlaylist;
  /**
   * These fields are volatile because onStartCommand writes them on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  /**
   * Max age 0 turns off the age check in loadPlaylist. Without this extra, onHandleIntent falls
   * back to one day.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.LOAD", null,
                                    paramContext, Audioplayer_1589160120_0779d5b03c_PlaylistManager.class);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                         paramString);
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
                         0L);
    return localIntent;
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error.
   * On cancel or hasFailed the status is left as the caller set it.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    this.playlistStore = new Playlist.PlaylistLoader();
    if (this.playlistStore == null)
    {
      return localPlaylist;
    }
    try
    {
      // The clock is read before load, so the time spent loading does not count toward the age.
      // Example: max age 86400000 and a file stamped 90000000 ms earlier gives STALE.
      long l1 = System.currentTimeMillis();
      this.playlistStore.load(this, paramString);
      if (this.playlistStore.isCancelled()) {
        return null;
      }
      if (this.playlistStore.hasFailed()) {
        return null;
      }
      // a positive max age rejects files saved too long ago or in the future
      long l2 = l1 - this.playlistStore.timestamp;
      if ((paramLong > 0L)
              && ((l2 < 0L) || (l2 > paramLong)) )
      {
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      localPlaylist = this.playlistStore.createPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.onPlaylistLoaded(localPlaylist);
      return localPlaylist;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
      return localPlaylist;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return localPlaylist;
  }

  /**
   * Gives UNKNOWN when nothing is stored. A stored string that is not a constant name makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager",
                                                                                     0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS",
                                                                                      PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }

  public static String getActionPrefix()
  {
    return "com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistStore = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistStore == null)
      {
        return;
      }
      try
      {
        this.playlistStore.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
      }
      broadcastError(paramString, null);
    }
  }

  /**
   * The in-memory copy feeds the broadcast extras. The stored copy is what the static is* checks
   * read.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    putStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                         paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager",
                                                                    0);
    if (localSharedPreferences == null)
    {
      return;
    }
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    if (localEditor == null)
    {
      return;
    }
    localEditor.putString(paramString, paramPlaylistStatus.name());
    // commit writes synchronously, so the new status can be read as soon as this returns.
    localEditor.commit();
  }

  /**
   * The status name is always sent. The filename and playlist id are added only when non-null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
                         this.status
                                 .name());
    if (paramString1 != null) {
      localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                           paramString1);
    } if (paramString2 != null) {
      localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                           paramString2);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return localPlaylistStatus == PlaylistStatus.EXPANDING;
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

  public Audioplayer_1589160120_0779d5b03c_PlaylistManager()
  {
    super("Audioplayer_1589160120_0779d5b03c_PlaylistManager");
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
    // A loader is not marked cancelled while the status is SAVING.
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

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str1 = paramIntent.getAction();
    if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.LOAD".equals(str1))
    {
      setStatus(PlaylistStatus.LOADING);
      String str3 = paramIntent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
      // The default is one day, in milliseconds. A value of 0 or less skips the age check.
      long l1 = paramIntent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                         86400000L);

      if ((str3 == null) || ("".equals(str3))) {
       setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str3, null);
      } else { Playlist localPlaylist1 = loadPlaylist(str3, l1);
        // Cancellation is checked after the load and takes precedence over both the loaded and
        // not-loaded broadcasts.
        if ((this.cancelled) || (!(this.playlistStore == null || !this.playlistStore.isCancelled())) || (!(this.playlistExpander == null || !this.playlistExpander
                .isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str3, null);
        } else if (localPlaylist1 == null) {
          Intent localIntent = new Intent();
          localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
                               this.status
                                       .name());
          localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                               str3);
          this.broadcastManager.sendBroadcast(localIntent);
        } else if (localPlaylist1 != null) {
          Intent localIntent = new Intent();
          localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = localPlaylist1;
          localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
                               str3);
          localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                               localPlaylist1
                                       .id);
          this.broadcastManager.sendBroadcast(localIntent);
        }
      }
    }
    else if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.EXPAND"
.equals(str1))
    {
      Playlist localPlaylist1 = null;
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist2 = currentPlaylist;
      // The id is taken before expansion so that every error broadcast below can carry it.
      String str2 = (localPlaylist2 != null) ? localPlaylist2.id : null;
      if (localPlaylist2 == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      } else {
        // All four resource ids must be supplied. 0 is never a valid resource id, and
        // getStringArray throws Resources.NotFoundException for it.
        int i = paramIntent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID",
                                        0);
        int j = paramIntent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID",
                                        0);
        int k = paramIntent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                        0);
        int m = paramIntent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                        0);
        String str3 = paramIntent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
        // Saving needs the flag and a filename that is not empty. A null filename passes this
        // test, and savePlaylist then reports ERROR_SAVING.
        boolean bool = (!"".equals(str3)) && (paramIntent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                                           false));
        if (this.cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist2
                  .id);
          return;
        }
        else if (localPlaylist2 != null) {
          Resources localResources = getResources();
          if (localResources != null) {
            this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist2.id,
                                                                     localPlaylist2
                                                                             .title);
            if (this.playlistExpander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              this.playlistExpander.category = localPlaylist2.category;
              this.playlistExpander.author = localPlaylist2.author;
              this.playlistExpander.description = localPlaylist2.description;
              this.playlistExpander.artwork = localPlaylist2.artwork;
              localPlaylist1 = this.playlistExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
          }
        }

        // A cancel raised during addTracks or build wins over any built result.
        if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str2);
        }
        else if (localPlaylist1 == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, str2);
        } else {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService gets the expanded playlist, which currentPlaylist also becomes.
          AudioService.onPlaylistExpanded(localPlaylist1);
          if (localPlaylist1 != null) {
            Intent localIntent = new Intent();
            localIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = localPlaylist1;
            localIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
                                 localPlaylist1
                                         .id);
            this.broadcastManager.sendBroadcast(localIntent);
          }
          // The save runs after the EXPANDED broadcast, so the stored status then moves on to
          // SAVING and SAVED.
          if (bool) {
            savePlaylist(localPlaylist1, str3);
          }
          return;
        }
      }
    }
    else if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.SAVE".equals(str1))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent
              .getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
    } else {
      // cancelling is handled in onStartCommand
      "com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.CANCEL".equals(str1); }
  }

  /**
   * This runs on the main thread before the intent is queued, so a CANCEL reaches a job that is
   * already running. The CANCEL intent is still queued, and onHandleIntent does nothing with it.
   * The cancelled flag is never cleared on this instance.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if ((paramIntent != null) && ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0779d5b03c.PlaylistManager.action.CANCEL"
            .equals(paramIntent.getAction())))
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
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
