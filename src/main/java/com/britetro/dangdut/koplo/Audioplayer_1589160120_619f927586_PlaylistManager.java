/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one at a time,
 * chosen by the intent action. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences under "STATUS", so the static isLoading, isSaving and isExpanding
 * helpers can read progress from any context. Results go out as local broadcasts whose actions
 * share ACTION_PREFIX and carry the filename, the playlist id or the status name. The static
 * currentPlaylist holds the loaded or expanded playlist, and expand and save read it, so a load or
 * setCurrentPlaylist must come first. Cancel intents are acted on in onStartCommand, before they
 * are queued.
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

public class Audioplayer_1589160120_619f927586_PlaylistManager extends IntentService {

  private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_619f927586.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.extra.";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  /**
   * Broadcast actions are built from the same ACTION_PREFIX as the request actions, which
   * getActionPrefix exposes.
   */
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  // in milliseconds
  private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24; // 1 day

  /**
   * Static, so it outlives each service instance; IntentService stops itself once its queue is
   * empty, and later instances in the same process still see this playlist.
   */
  private static Playlist currentPlaylist;

  /**
   * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  private LocalBroadcastManager broadcaster;
  /**
   * Set on the main thread in onStartCommand and never cleared, so after one cancel every later
   * load in this instance ends as CANCELLED_LOADING.
   */
  private volatile boolean cancelled;

  public Audioplayer_1589160120_619f927586_PlaylistManager() {
    super(Audioplayer_1589160120_619f927586_PlaylistManager.class.getSimpleName());
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent built without this
   * extra gets DEFAULT_MAX_AGE, one day.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160120_619f927586_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, finds no file or throws an
   * IOException; on cancel or failure the status is left as LOADING from onHandleIntent.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {

    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader == null) {
      return playlist;
    }
    try {
      // Taken before the read, so the time spent loading does not count toward the age.
      long now = System.currentTimeMillis();
      loader.load(this, filename);
      if (loader.isCancelled() || loader.hasFailed()) {
        return playlist;
      }
      long age = now - loader.timestamp;
      // Example: with maxAge of one day (86,400,000 ms) and a file written 25 hours ago, age
      // is 90,000,000, so the result is STALE and null. A negative age, a timestamp later
      // than now, also counts as stale. maxAge <= 0 skips the check.
      if (maxAge > 0 && (age < 0 || age > maxAge)) {
        setStatus(PlaylistStatus.STALE);
        return playlist;
      }
      playlist = loader.createPlaylist(this);
      setStatus(PlaylistStatus.FRESH);
      // AudioService is told before onHandleIntent sends the loaded broadcast.
      AudioService.onPlaylistLoaded(playlist);
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Returns UNKNOWN when the key is absent; a stored name that matches no enum constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus loadStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_619f927586.PlaylistManager", MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * Lets other code supply the base playlist for expand or save without running a load.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * A null or empty filename, or a null playlist, gives ERROR_SAVING and an error broadcast that
   * carries the filename, which may be null. Otherwise the playlist is wrapped in a new loader
   * that replaces the loader field.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (null == playlist || null == filename || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  /**
   * Updates the field and the preference together, so that instance code and the static readers
   * agree.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatusPref("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(broadcastIntent);
  }

  /**
   * commit writes synchronously on the worker thread, so loadStatus sees the new value as soon as
   * this returns.
   */
  private void saveStatusPref(String prefName, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_619f927586.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(prefName, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status field, so callers must call setStatus first, and each caller here
   * does. Null filename or id extras are left out.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (null != filename) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(broadcastIntent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context) {
    return loadStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = loadStatus(context);
    // EXPANDING counts as loading here and as saving in isSaving.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = loadStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before any intent is handled; every broadcast method relies on it.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While status is SAVING, a running loader is left to finish; otherwise it is marked cancelled
    // by setting its state directly.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isPending() || loader.isRunning()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (null != builder) {
      if (builder.isPending() || builder.isRunning()) {
        builder.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Falls back to one day when the extra is missing; createLoadIntent always sends 0.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
        if (null != filename && !"".equals(filename)) {

          Playlist playlist = loadPlaylist(filename, maxAge);
          // Any of the three cancel signals wins over a result, so a playlist that finished
          // loading is dropped and the outcome is reported as CANCELLED_LOADING.
          if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          // currentPlaylist is replaced only when the load succeeds.
          if (null != playlist) {
            // broadcast that playlist was loaded
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
          } else {
            // broadcast error, with filename
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
            // failed.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(broadcastIntent);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Read once, so a concurrent setCurrentPlaylist cannot change the base partway through the
        // expand.
        Playlist basePlaylist = currentPlaylist;
        if (null == basePlaylist) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String id = basePlaylist.id;
        // Each ID defaults to 0, which is not a valid resource ID, so the caller must pass all
        // four array resource IDs.
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean saveAfterExpanding = false;
        // A null filename still reads the flag; savePlaylist then rejects it and sets
        // ERROR_SAVING.
        if (!"".equals(filename)) {
          saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        }

        Playlist playlist = null;
        if (!cancelled) {
          if (null != basePlaylist) {
            Resources resources = getResources();
            if (resources == null) {
              playlist = null;
            } else {
              // Only the id, title, description, artwork, author and category come from the base;
              // the tracks come only from the four resource arrays.
              builder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
              if (builder == null) {
                playlist = null;
              } else {
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                String[] fileNames = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                builder.description = basePlaylist.description;
                builder.artwork = basePlaylist.artwork;
                builder.author = basePlaylist.author;
                builder.category = basePlaylist.category;
                // addTracks takes files, titles, descriptions and then types, not the order in
                // which the arrays were read.
                playlist = builder.addTracks(fileNames, titles, descriptions, trackTypes).build();
              }
            }
          } else {
            playlist = null;
          }
        } else {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, id);
          return;
        }
        // Catches a cancel that arrived while the tracks were being built, after a playlist may
        // already have been produced.
        if (builder != null && builder.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, id);
          return;
        }
        if (null != playlist) {
          // broadcast that expanded playlist was built
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is given the expanded playlist, not the base one.
          AudioService.onPlaylistExpanded(playlist);
          if (null != playlist) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before the broadcast is sent, so a receiver calling getCurrentPlaylist gets the
            // expanded playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
          }
          // Runs after the EXPANDED broadcast, moving the status on to SAVING and then to SAVED or
          // ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(playlist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, id);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // With no current playlist, savePlaylist turns this into ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread before the intent is queued, so a cancel reaches a loader or
    // expander while onHandleIntent is still busy. stopSelf then leads to onDestroy, which cancels
    // them again.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      // flag that we are cancelling the task and cancel any running loader or expander
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (builder != null) {
        builder.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
