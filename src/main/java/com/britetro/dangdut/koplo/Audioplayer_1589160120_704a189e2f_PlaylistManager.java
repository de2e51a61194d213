/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, picking the job from the
 * intent action. Each outcome is reported by a local broadcast. Each status change is also kept in
 * shared preferences, so other components can query it through the static readers. The static
 * sharedPlaylist passes data between jobs: a load stores its result, an expand reads it and
 * replaces it, and a save writes it out. Cancel intents are caught in onStartCommand on the main
 * thread, because queued work runs one intent at a time. There they set volatile fields that the
 * running job checks.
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

public class Audioplayer_1589160120_704a189e2f_PlaylistManager extends IntentService
{
    /**
     * Prefixes every action and broadcast name, so a receiver can filter on the value from
     * getActionPrefix.
     */
    public static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_704a189e2f.PlaylistManager.";
    /**
     * Name of the preferences file; only the status string, under PREF_STATUS, is stored in it.
     */
    private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160120_704a189e2f.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String PREF_STATUS = "STATUS";
    static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A value of zero or less turns off the staleness check in loadPlaylist; when the extra is
     * absent, onHandleIntent uses 24 hours.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /**
     * These four extras carry resource ids of string arrays that the expander reads as parallel
     * lists of track files, titles, descriptions and types.
     */
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in fields so onStartCommand and onDestroy, on the main thread, can reach the job in
     * progress and cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand; once set, every later load or expand in this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and lets callers reach the last loaded or
     * expanded playlist through getSharedPlaylist.
     */
    private static Playlist sharedPlaylist;

    /**
     * An {@link IntentService} subclass for handling loading and expanding {@link Playlist} objects,
     * selected by the intent action.</p>
     */
    public Audioplayer_1589160120_704a189e2f_PlaylistManager() {
        super("Audioplayer_1589160120_704a189e2f_PlaylistManager");
        // Only the in-memory copy starts as UNKNOWN; the persisted status keeps its old value
        // until the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Creates an intent to load a specific {@link Playlist} object from file.</p>
     *
     * @param context used for access to application resources
     * @param filename path to file containing playlist to load
     * @return an intent to launch with a startService call.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160120_704a189e2f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Passing 0 here overrides the 24-hour default that onHandleIntent applies when this extra
        // is missing.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);//ignore age on load
        return intent;
    }

    /**
     * Handle action loadPlaylist in the provided background thread with the provided parameters.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        // Assigned to the field before load starts, so a cancel arriving mid-load can mark this
        // loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The age is measured from the moment the load starts, not from when it finishes.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed loader leaves the result null and the status at LOADING,
                // as set by the caller.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // For example, with maxAge 86,400,000 and a timestamp 90,000,000 ms before
                    // now, age exceeds the limit and the status is STALE. A timestamp in the
                    // future gives a negative age and is also stale.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Get the playlist status.</p>
     *
     * @param contextWrapper used to access persistent data
     * @return playlist status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // A missing key yields UNKNOWN; a stored name that matches no PlaylistStatus constant
            // makes valueOf throw IllegalArgumentException.
            if (settings.contains(PREF_STATUS))
                result = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Prefix for all intent actions, including broadcast {@link android.content.Intent}s.</p>
     *
     * @return string prefix to match on broadcast receive intent filters.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Set the shared playlist object.</p>
     *
     * @param playlist playlist object to keep in the shared static field.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Save a playlist</p>
     *
     * @param playlist playlist to save
     * @param filename filename to save the playlist under
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails before any file work; the error
        // broadcast omits the filename when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // While status is SAVING, onDestroy leaves this loader alone, so a save in progress is
            // not cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            try {
                if (loader != null) {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Set the playlist status</p>
     *
     * @param status playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // The field and the preference are kept in step; commit writes synchronously, which is
        // acceptable here on the worker thread.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast Receiver actions.</p>
     *
     * @param filename calling activity or fragment can use this to verify that this intent was intended for it.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Save a status value to persistent storage.</p>
     *
     * @param name  field name
     * @param value status value, stored by its name
     */
    private void saveStatus(String name, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // The value is stored by enum name so readStatus can turn it back with valueOf.
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the field, so it works while the service is not
     * running, and it may report the last status of an earlier run.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Broadcast Receiver actions.</p>
     *
     * @param filename   calling activity or fragment can use this to verify that this intent was intended for it.
     * @param playlistId calling activity or fragment can use this to verify that this intent was intended for it.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller sets an error or cancel status just before this call, so this extra tells
        // the receiver the reason.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The nested if skips loader cancellation only while saving; a running or pending expander
        // is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
            if (loader != null && (loader.isRunning() || loader.isPending()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000));//24 hours
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the null result, because a cancelled load
                    // also returns null and must be reported as CANCELLED_LOADING rather than
                    // NOT_LOADED.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here says why no playlist came back: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is set before broadcasting, so a receiver
                            // calling getSharedPlaylist sees the new one.
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // An expand works on whatever is in sharedPlaylist, so a load or setSharedPlaylist
                // must come first. Otherwise the result is ERROR_EXPANDING with no ids.
                Playlist inputPlaylist = sharedPlaylist;
                if (inputPlaylist != null) {
                    String playlistId = inputPlaylist.id;
                    // Each id must name a string array resource; getStringArray throws
                    // Resources.NotFoundException for an id with no resource, such as the default
                    // 0.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then reports ERROR_SAVING for
                    // it.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    } else if (inputPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the id and title now; the remaining metadata is
                            // copied next, and addTracks pairs the four arrays by index.
                            expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                expander.description = inputPlaylist.description;
                                expander.artwork = inputPlaylist.artwork;
                                expander.category = inputPlaylist.category;
                                expander.author = inputPlaylist.author;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build because a cancel from onStartCommand can arrive while
                    // addTracks is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast,
                            // like the load path.
                            sharedPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the expanded broadcast, so receivers see EXPANDED first
                        // and then either SAVED or an error.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself, or ERROR_SAVING when its input is
                // rejected.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancellation is handled here because onStartCommand runs on the main thread right
            // away. A queued CANCEL intent would only reach onHandleIntent after the current job
            // ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // After stopSelf, onDestroy cancels any loader or expander that is still running
                // or pending.
                stopSelf();
            }
        }
        // The superclass also queues this intent, CANCEL included, for onHandleIntent, which
        // ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
