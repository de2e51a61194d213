/*
 * Runs playlist jobs on the IntentService worker thread: it loads a playlist file, expands the
 * loaded playlist with tracks from string-array resources, and saves it back to a file. Callers
 * start it with the ACTION_ intents (createLoadIntent builds the load one) and receive the
 * BROADCAST_ results through LocalBroadcastManager. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static helpers can read it from any
 * ContextWrapper without a service instance. The latest loaded or expanded playlist is kept in a
 * static field that expand and save read, so a load has to come before either of them. A cancel
 * intent is handled in onStartCommand on the main thread, which sets volatile flags that the
 * worker checks before it broadcasts.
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

/**
 * IntentService handles intents one at a time, in the order they arrive, so a save queued behind a
 * load sees the load's result in loadedPlaylist.
 */
public class Audioplayer_1589160119_55ce47fe86_PlaylistManager extends IntentService {

    /****************************************************************
     **************************** CONSTANTS *************************
     ****************************************************************
     */

    private static final String TAG = "Audioplayer_1589160119_55ce47fe86_PlaylistManager";
    private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160119_55ce47fe86.PlaylistManager";
    /**
     * Extras use a different prefix from actions and broadcasts, so the string from
     * getActionPrefix matches only the ACTION_ and BROADCAST_ names.
     */
    private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager";

    // Used in Intents
    public static final String ACTION_LOAD_PLAYLIST
            = ACTION_PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST
            = ACTION_PREFIX + ".action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST
            = ACTION_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST
            = ACTION_PREFIX + ".action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR
            = ACTION_PREFIX + ".broadcast.ERROR";

    public static final String EXTRA_FILENAME
            = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID
            = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS
            = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID
            = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS
            = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    // Used for shared preferences
    private static final String PREF_NAME = ACTION_PREFIX;
    /**
     * Key under which saveStatus stores the status enum's name; getStatus turns it back into a
     * PlaylistStatus with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";


    /****************************************************************
     ***************************** FIELDS ***************************
     ****************************************************************
     */

    private volatile boolean cancelled;
    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread; the
     * broadcasts send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every load and save; onStartCommand and onDestroy set its state to CANCELLED
     * from the main thread while the worker may still be using it, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so it outlives each service instance, because IntentService stops itself when its
     * queue is empty; set by a load, replaced by an expand, and read by expand and save.
     */
    private static Playlist loadedPlaylist;


    /****************************************************************
     ************************** CONSTRUCTORS ************************
     ****************************************************************
     */

    public Audioplayer_1589160119_55ce47fe86_PlaylistManager() {
        // IntentService gives this name to the worker thread it creates.
        super(TAG);
    }


    /****************************************************************
     **************************** METHODS ***************************
     ****************************************************************
     */

    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1589160119_55ce47fe86_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the freshness check in loadPlaylist, so the file is used
        // however old it is; without this extra, onHandleIntent would apply a one-day limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the parsed playlist, or null when the loader was cancelled or failed, or when the
     * file was too old, missing or unreadable. The status set here tells these cases apart, except
     * cancel and fail, which leave LOADING unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        // Load playlist file.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load runs, so the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // Example: with maxAge 86400000 and a file stamped 90000000 ms before now, age
                    // exceeds the limit, so the status is STALE and the result is null. A
                    // timestamp in the future gives a negative age, which is also STALE, unless
                    // maxAge is 0 or less, which accepts any age.
                    if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist before onHandleIntent stores it in
                        // loadedPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so it shows the latest setStatus from any service instance; it
     * is UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREF_STATUS)) {
                String statusStr = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        // The trailing dot makes the result a prefix of every ACTION_ and BROADCAST_ name declared
        // above.
        return ACTION_PREFIX + ".";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        // Lets other code replace the playlist that later expand and save intents will use.
        loadedPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist under a non-empty name. Every other path, including an
     * IOException during the save, ends in ERROR_SAVING and an error broadcast carrying the
     * filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist != null) && (filename != null) && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    // The early return means the error handling below runs only when the save did
                    // not succeed.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Both copies must change together: the field feeds EXTRA_STATUS and onDestroy, and the
     * preference feeds the static is... helpers.
     */
    private void setStatus(PlaylistStatus status) {

        // Save to instance field.
        this.status = status;

        // Save to shared preferences.
        saveStatus(PREF_STATUS, status);
    }

    private void sendSavedBroadcast(String filename) {

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intentBroadcast);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows it is sent.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers set the failure status before calling this;
     * filename and playlistId are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_ERROR);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentBroadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intentBroadcast);
    }


    /****************************************************************
     ****************** STATIC UTILITY METHODS **********************
     ****************************************************************
     */

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {

        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Like the other two helpers, this reads the persisted status, so it can see a job in progress
     * from any component, not just from the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


    /****************************************************************
     ***************************** SERVICE **************************
     ****************************************************************
     */

    @Override
    public void onCreate() {

        super.onCreate();
        // Every send below uses broadcastManager; IntentService delivers intents to onHandleIntent
        // only after onCreate has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancel the file loader/saver if it is active
        // and not saving.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    // A save in progress is not marked cancelled, but a pending or running load
                    // is; onHandleIntent checks the loader's state before it broadcasts.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // Cancel the expander if it is active.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // Load playlist file and post a broadcast.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding returns true while the file is
                // being read.
                setStatus(PlaylistStatus.LOADING);

                // Load playlist file.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the limit is one day (24 × 60 × 60 × 1000 = 86400000
                // ms); createLoadIntent always sends 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && !("".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // The cancel flag, a cancelled loader or a cancelled expander outweighs any
                    // result: a load that finishes just as a cancel arrives still ends as
                    // CANCELLED_LOADING.
                    if (!cancelled && ((loader == null) || !loader.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                intentBroadcast.putExtra(EXTRA_FILENAME, filename);
                                intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(intentBroadcast);
                            }
                        } else {
                            // Reached when a load was stale, missing, unreadable or failed.
                            // EXTRA_STATUS tells which, and it still reads LOADING for a loader
                            // that failed without throwing.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                            intentBroadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }

            // Expand playlist and post a broadcast.
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever the last load left in loadedPlaylist; with no earlier load, the
                // job ends in ERROR_EXPANDING and the broadcast carries no id.
                Playlist unexpandedPlaylist = loadedPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // With no filename extra, "".equals(null) is false, so the flag follows
                    // EXTRA_SAVE_AFTER_EXPANDING alone; savePlaylist then ends in ERROR_SAVING
                    // because the name is null.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Expand playlist.
                    Playlist playlist = null;
                    // Checks the cancel flag once before building; a cancel that arrives during
                    // addTracks is caught below through expander.isCancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {

                            // Expand playlist.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the unexpanded playlist's metadata into the expander, so
                                // the built playlist keeps it along with the new tracks.
                                expander.artwork = unexpandedPlaylist.artwork;
                                expander.author = unexpandedPlaylist.author;
                                expander.description = unexpandedPlaylist.description;
                                expander.category = unexpandedPlaylist.category;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Send broadcasts.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before it replaces
                        // loadedPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentBroadcast);
                        }
                        // The save runs on the same worker thread after the EXPANDED broadcast, so
                        // listeners see EXPANDED followed by SAVED or by an error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no playlist was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }

            // Save playlist file.
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever loadedPlaylist holds right now; savePlaylist sets SAVING again
                // and handles a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }

            // Cancelling is handled in onStartCommand.
            else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect even while the worker is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // Nothing resets this flag on this instance, so any load or expand that this
                // instance handles afterwards ends as cancelled.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to destroy the service, which runs onDestroy and its own
                // cancellation of the loader and expander.
                stopSelf();
            }
        }

        // The cancel intent is still passed on to be queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
