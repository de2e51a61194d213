/*
 * Background service that loads, expands and saves a playlist file on a worker thread. It reports
 * each result through local broadcasts and records a status in shared preferences. A LOAD intent
 * reads the file through a loader and keeps the result in a static field. An EXPAND intent builds
 * a larger playlist from that stored playlist plus string-array resources, and may save it. A SAVE
 * intent writes the stored playlist to a file. CANCEL is handled in onStartCommand on the main
 * thread, which sets a volatile flag and cancels any loader or expander; the worker checks for
 * cancellation after each step.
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

public class Audioplayer_1589160120_e4d2dd3332_PlaylistManager extends IntentService {

  /**
   * Preferences file that holds the last status under PROPERTY_STATUS; readStatus reads the same
   * file, so the two must keep using this name.
   */
  private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160120_e4d2dd3332.PlaylistManager";
  private static final String PROPERTY_STATUS = "STATUS";
  private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.extra.";

  private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_e4d2dd3332.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String BROADCAST_PREFIX =
    "com.britetro.dangdut.koplo.Audioplayer_1589160120_e4d2dd3332.PlaylistManager.broadcast.";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  /**
   * Shared by every instance and by the static helpers: set when LOAD succeeds, replaced after a
   * successful EXPAND, and read by EXPAND, SAVE and getLoadedPlaylist.
   */
  private static Playlist sLoadedPlaylist;

  /**
   * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
   * onDestroy read them on the main thread; playlistLoader serves both loading and saving.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private LocalBroadcastManager broadcastManager;

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL intent and never reset here, so once true it stays true for this service
   * instance.
   */
  private volatile boolean cancelled;

  public Audioplayer_1589160120_e4d2dd3332_PlaylistManager() {
    super("Audioplayer_1589160120_e4d2dd3332_PlaylistManager");
  }

  /**
   * The max-age extra is 0, which loadPlaylist treats as no age limit; the 24-hour default in
   * onHandleIntent applies only to intents without this extra.
   */
  static Intent createLoadIntent(Context context, String filename) {

    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160120_e4d2dd3332_PlaylistManager.class);

    intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
    intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  @Override
  public void onCreate() {

    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {

    // The loader is left alone while SAVING because savePlaylist reuses playlistLoader for
    // writing, so a save in progress is not marked cancelled.
    if (status != PlaylistStatus.SAVING) {
      if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
        // stop the loading process
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      // stop the expanding process
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * IntentService calls this on its worker thread, one queued intent at a time in arrival order.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {

        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
        long maxAge = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000); // 24 hours

        // A null or empty filename skips loading and reports ERROR_LOADING.
        if (filename != null && !"".equals(filename)) {

          Playlist playlist = loadPlaylist(filename, maxAge);

          // Checked after loadPlaylist returns because a cancel can arrive during the load; a
          // cancelled loader leaves status at LOADING with a null result, and here it becomes
          // CANCELLED_LOADING.
          if (cancelled ||
            (playlistLoader != null && playlistLoader.isCancelled()) ||
            (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }

          if (playlist != null) {

            if (playlist != null) {

              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast is sent, so receivers that call getLoadedPlaylist see
              // this playlist.
              sLoadedPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
              broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
          else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why nothing loaded, such as STALE, NOT_FOUND or
            // ERROR_LOADING as set by loadPlaylist.
            broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
            broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);

        // Expansion works on whatever playlist the last LOAD or EXPAND stored; with none stored it
        // goes straight to ERROR_EXPANDING.
        Playlist playlist = sLoadedPlaylist;
        Playlist expandedPlaylist = null;

        if (playlist != null) {

          String playlistId = playlist.id;
          // Each resource id defaults to 0 when the request omits it.
          int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
          int typesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
          // A save needs the flag set and a filename that is not empty; a missing filename passes
          // this test, and savePlaylist then reports ERROR_SAVING.
          boolean save =
            !"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

          if (cancelled) {

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null) {

            Resources resources = getResources();
            if (resources != null) {

              // The expander takes the stored playlist's id and title and copies its metadata, so
              // the expanded playlist keeps the same id; the four arrays go to addTracks together.
              playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

              if (playlistExpander != null) {

                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] types = resources.getStringArray(typesResId);

                playlistExpander.description = playlist.description;
                playlistExpander.category = playlist.category;
                playlistExpander.author = playlist.author;
                playlistExpander.artwork = playlist.artwork;

                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, types).build();
              }
            }
          }

          // A cancel that arrives during addTracks or build leaves the expander cancelled, so this
          // check runs before the result is used.
          if (playlistExpander != null && playlistExpander.isCancelled()) {

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          else if (expandedPlaylist != null) {

            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told before the broadcast and before any save.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null) {

              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              sLoadedPlaylist = expandedPlaylist;
              broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }

            // Saving runs after the EXPANDED broadcast, so receivers get that broadcast first and
            // PLAYLIST_SAVED or ERROR later.
            if (save) savePlaylist(expandedPlaylist, filename);
          }
          else {

            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {

          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // get intent parameters
        String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");

        setStatus(PlaylistStatus.SAVING);
        // With no stored playlist, savePlaylist reports ERROR_SAVING.
        savePlaylist(sLoadedPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // if a cancel intent was posted, it will be caught by
        // onStartCommand(), so we don't need to do anything here
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
   * CANCEL takes effect while earlier work is still running; the intent is still passed on and
   * queued, and onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // service received an intent
    if (intent != null) {

      final String action = intent.getAction();

      if (ACTION_CANCEL.equals(action)) {
        // mark this manager as cancelled
        cancelled = true;

        // stop the PlaylistLoader, if one is running
        if (playlistLoader != null) {

          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // stop the PlaylistExpander, if one is running
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }

        // Stopping the service leads to onDestroy, which repeats the cancel checks for the loader
        // and expander.
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns a playlist only when the file loads without being cancelled or failing and is fresh
   * enough; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or left at
   * LOADING when cancelled.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {

    Playlist playlist = null;

    try {
      // instantiate the loader
      playlistLoader = new Playlist.PlaylistLoader();

      if (playlistLoader != null) {

        // time against which the file's age is measured
        long startTime = System.currentTimeMillis();

        playlistLoader.load(this, filename);

        // load() can leave the loader cancelled or failed without throwing.
        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          long timestamp = playlistLoader.timestamp;

          long fileAge = startTime - timestamp;

          // Example: with maxAge 86400000 and a timestamp 3600000 ms before startTime, fileAge is
          // 3600000 and the playlist is FRESH. A timestamp after startTime gives a negative age
          // and counts as STALE. A maxAge of 0, as from createLoadIntent, skips the age check.
          if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
            // the playlist file is not too old

            // load the playlist file
            playlist = playlistLoader.createPlaylist(this);

            setStatus(PlaylistStatus.FRESH);

            // update AudioService
            AudioService.onPlaylistLoaded(playlist);
          }
          else {
            // the playlist file is older than its MAX_AGE
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (playlistLoader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
    }
    catch (FileNotFoundException e) {
      // no playlist file found
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e) {
      // failed to load the playlist file

      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }

    return playlist;
  }

  /**
   * Succeeds only with a non-null playlist and a filename that is not empty, and it replaces
   * playlistLoader with one built around the playlist. Every other path, including an IOException,
   * falls through to ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {

    if (playlist != null && filename != null && !"".equals(filename)) {

      setStatus(PlaylistStatus.SAVING);

      playlistLoader = new Playlist.PlaylistLoader(playlist);

      if (playlistLoader == null) {
        return;
      }

      try {
        playlistLoader.save(this, filename);

        setStatus(PlaylistStatus.SAVED);

        // playlist file written successfully; broadcast success
        broadcastPlaylistSaved(filename);

        // Returning here skips the error handling below.
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    // the playlist could not be saved; broadcast an error
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The field and the stored preference are updated together so that readStatus in other
   * components matches this instance; broadcastError reads this.status, so setStatus must run
   * before it.
   */
  private void setStatus(PlaylistStatus status) {

    this.status = status;
    saveStatus(PROPERTY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {

      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {

        editor.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the stored value is in place before
        // any broadcast that follows.
        editor.commit();
      }
    }
  }

  private void broadcastPlaylistSaved(String filename) {

    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * The error broadcast carries the current status name; filename and playlist id are added only
   * when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) {

    Intent intent = new Intent();

    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());

    if (filename != null) intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
    if (playlistId != null) intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);

    broadcastManager.sendBroadcast(intent);
  }

  //////////////////
  // STATIC HELPERS
  //////////////////

  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // Without a stored value the result is UNKNOWN; a stored string must be a PlaylistStatus name,
    // because valueOf throws IllegalArgumentException for any other string.
    if (prefs != null && prefs.contains(PROPERTY_STATUS))
      status = PlaylistStatus.valueOf(prefs.getString(PROPERTY_STATUS, PlaylistStatus.UNKNOWN.name()));

    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static Playlist getLoadedPlaylist() {
    return sLoadedPlaylist;
  }

  static void setLoadedPlaylist(Playlist playlist) {

    sLoadedPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {

    boolean expanding = false;

    PlaylistStatus status = readStatus(contextWrapper);
    expanding = status == PlaylistStatus.EXPANDING;

    return expanding;
  }

  static boolean isLoading(ContextWrapper contextWrapper) {

    boolean loading = false;

    PlaylistStatus status = readStatus(contextWrapper);
    // EXPANDING also counts as loading.
    loading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

    return loading;
  }

  static boolean isSaving(ContextWrapper contextWrapper) {

    boolean saving = false;

    PlaylistStatus status = readStatus(contextWrapper);
    // EXPANDING also counts as saving, even when no save was requested.
    saving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

    return saving;
  }
}
