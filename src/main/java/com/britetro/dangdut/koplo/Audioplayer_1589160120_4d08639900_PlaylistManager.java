/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued request at a
 * time. Each step writes its status both to a volatile field and to private SharedPreferences, so
 * other components can poll it through the static readStatus helpers. Results go out as local
 * broadcasts that carry the status name, the file name and the playlist id. The static
 * currentPlaylist links the three actions: a load sets it, an expand reads it and replaces it, and
 * a save writes it to disk. A cancel is handled in onStartCommand on the main thread, so it can
 * mark the running loader or expander while the worker is still busy.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1589160120_4d08639900_PlaylistManager extends IntentService {

    /**
     * onHandleIntent dispatches on these actions; onStartCommand also intercepts the cancel action
     * before the intent is queued.
     */
    private static final String ACTION_LOAD =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.action.CANCEL";

    /**
     * These go out through LocalBroadcastManager, so only receivers registered in the same process
     * get them.
     */
    private static final String ACTION_BROADCAST_LOADED =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_NOT_LOADED =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR =
        "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms. It applies only when a load intent lacks the
     * max-age extra; createLoadIntent puts 0 instead.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Key under which the status enum name is stored in the preferences file.
     */
    private static final String STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread and cancel
     * the objects while the worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it survives the service instance being destroyed; the package-level getter and
     * setter share it with other classes.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set. broadcastError and the not-loaded broadcast read it
     * for the status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared in this class. Later load or expand requests
     * handled by the same instance therefore report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589160120_4d08639900_PlaylistManager() {
        super("Audioplayer_1589160120_4d08639900_PlaylistManager");
    }

    // Status

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Stays UNKNOWN when the preferences hold no status.
        PlaylistStatus value = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                // valueOf throws IllegalArgumentException for a string that is not a constant
                // name. putStatus only ever stores enum names.
                value = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return value;
    }

    /**
     * Keeps the field and the stored value in step, so the status in broadcasts matches what
     * readStatus returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(final String key, final PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences(
            "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the next step
                // runs.
                editor.commit();
            }
        }
    }

    // Loader

    static Intent createLoadIntent(final Context context,
                                   final String playlistFileName) {
        // Explicit component intent addressed to this service.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589160120_4d08639900_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        // A max age of 0 makes loadPlaylist accept the file whatever its age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * @param contextWrapper the current context wrapper
     * @return true if the playlist is expanding
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as busy here and in isSavingOrExpanding, because an expand request can end
     * with a save.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. After a
     * cancel the status stays at the caller's LOADING; a failure without an exception sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String playlistFileName,
                                  final long maxPlaylistAgeMilliSecs) {
        Playlist.PlaylistLoader newLoader = null;
        Playlist playlist = null;
        try {
            // The start time is captured before loading, so the age check measures against the
            // moment of the request.
            final long startTimeMilliseconds = System.currentTimeMillis();
            newLoader = new Playlist.PlaylistLoader();
            // The new loader is published to the volatile field before load runs, so a cancel from
            // onStartCommand can mark it mid-load.
            loader = newLoader;
            if (loader != null) {
                // A FileNotFoundException or IOException thrown here maps to NOT_FOUND or
                // ERROR_LOADING below.
                loader.load(this, playlistFileName);

                if (!loader.isCancelled() &&
                    !loader.hasFailed()) {
                    // Check if playlist is too old to be used
                    long ageMilliseconds = startTimeMilliseconds -
                                    loader.timestamp;

                    // Example with a max age of 86,400,000: an age of 3,600,000 is accepted. An
                    // age of 90,000,000 becomes STALE. A negative age, from a timestamp later than
                    // the start time, is also STALE unless the max age is 0 or less.
                    if ((maxPlaylistAgeMilliSecs <= 0) ||
                        ((ageMilliseconds >= 0) &&
                        (ageMilliseconds <= maxPlaylistAgeMilliSecs))) {
                        // Extract the loaded playlist
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the playlist before onHandleIntent sets
                        // currentPlaylist and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) {
                    // A loader that was cancelled without failing matches neither branch, so the
                    // status stays as it was.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    // Saver

    private void savePlaylist(final Playlist playlist,
                              final String playlistFileName) {
        // error starts true, so every early exit ends with ERROR_SAVING and an error broadcast.
        // That covers a null playlist, a null or empty name, and an IOException.
        boolean error = true;

        if ((playlist != null) &&
            (playlistFileName != null) &&
            !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused to wrap the playlist for writing. onDestroy checks for
            // SAVING so that it does not cancel this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    error = false;

                    // The saved broadcast goes out only after SAVED has been stored.
                    broadcastSaved(playlistFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    // ------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast goes through this manager, so onCreate must have run before
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop loading and expanding unless a save is in progress

        boolean saveInProgress = (status == PlaylistStatus.SAVING);

        if (!saveInProgress) {
            if (loader != null) {
                if (loader.isPending() ||
                    loader.isRunning()) {
                    // The loader is cancelled by setting its state directly, while the expander
                    // goes through cancel(). The expander below is cancelled even during a save.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() ||
                expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, and every outcome below overwrites it.
                setStatus(PlaylistStatus.LOADING);
                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the default one-day limit applies.
                long maxPlaylistAgeMilliSecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((playlistFileName == null) ||
                    "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The error broadcast carries ERROR_LOADING and, when present, the empty file
                    // name.
                    broadcastError(playlistFileName, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFileName,
                                                        maxPlaylistAgeMilliSecs);

                    // Any of three signals overrides the result, even when a playlist came back:
                    // the service flag, the loader's state, or an expander kept from an earlier
                    // expand request. Each one produces CANCELLED_LOADING.
                    if (cancelled ||
                            ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // currentPlaylist is assigned before the intent is handed to
                        // broadcastManager.sendBroadcast.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // This is reached for STALE, NOT_FOUND, ERROR_LOADING, and for a loader
                        // cancelled without failing when no other cancel signal is seen.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries the final status so receivers can tell STALE, NOT_FOUND and
                        // ERROR_LOADING apart.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME,
                            playlistFileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist from the last successful load or expand. If
                // there is none, it reports ERROR_EXPANDING with neither file name nor id.
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.id;

                    // Missing resource-id extras default to 0. getStringArray throws
                    // Resources.NotFoundException for an id that does not exist.
                    int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing file name still enables the save;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(fileName)) &&
                        intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false));

                    // The cancel flag is checked only before expansion starts; a later cancel is
                    // detected through expander.isCancelled().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }
                    else {
                        if (unexpandedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Instantiate the new expander
                                expander = new Playlist.PlaylistExpander(
                                    unexpandedPlaylist.id,
                                    unexpandedPlaylist.title);
                                if (expander != null) {
                                    String[] filesArray =
                                        resources.getStringArray(
                                            filesArrayResId);
                                    String[] titlesArray =
                                        resources.getStringArray(
                                            titlesArrayResId);
                                    String[] descriptionsArray =
                                        resources.getStringArray(
                                            descriptionsArrayResId);
                                    String[] trackTypesArray =
                                        resources.getStringArray(
                                            trackTypesArrayResId);

                                    // Load up existing metadata
                                    expander.description =
                                        unexpandedPlaylist.description;
                                    // The playlist's metadata is copied onto the expander before
                                    // addTracks adds the resource arrays.
                                    expander.author =
                                        unexpandedPlaylist.author;
                                    expander.artwork =
                                        unexpandedPlaylist.artwork;
                                    expander.category =
                                        unexpandedPlaylist.category;

                                    expandedPlaylist = expander.addTracks(
                                        filesArray, titlesArray,
                                        descriptionsArray, trackTypesArray)
                                        .build();
                                }
                            }
                        }
                    }

                    // A cancel that arrives during building still wins, even when build returned a
                    // playlist.
                    if ((expander != null) &&
                        expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            // The order is EXPANDED, then AudioService is notified, then
                            // currentPlaylist is replaced and broadcast, then the optional save.
                            // Receivers therefore see the expanded broadcast before any save
                            // broadcast.
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService receives the expanded playlist, which currentPlaylist
                            // switches to below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);

                            if (saveAfterExpanding) {
                                // savePlaylist moves the status on from EXPANDED to SAVING, and
                                // then to SAVED or ERROR_SAVING.
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid; otherwise it moves
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName =
                    intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this point; a null playlist results in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);

            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here: onStartCommand already sets the cancelled flag.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // State is set directly here, as in onDestroy, instead of going through a
                    // method call.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Asks for the service to stop, which leads to onDestroy and its own cancellation
                // pass.
                stopSelf();
            }
        }

        // super still queues the cancel intent, and onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra is always present, while the file name and playlist id are added only when
     * non-null. Receivers must handle either one being absent.
     */
    private void broadcastError(final String filename,
            final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // This is the in-memory status at send time, which each caller sets just before calling.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * All the action constants start with this prefix; the extra keys use a shorter one.
     */
    public static String getActionPrefix() {
        return "com.britetro.dangdut.koplo.Audioplayer_1589160120_4d08639900.PlaylistManager.";
    }

}
