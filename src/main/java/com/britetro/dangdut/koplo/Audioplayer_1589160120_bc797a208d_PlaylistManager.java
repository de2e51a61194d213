/*
 * An IntentService that works through queued load, expand and save requests for one playlist kept
 * in a static field, while a cancel request takes effect as soon as it arrives. Loading reads a
 * cached playlist through a PlaylistLoader and accepts it only if its timestamp is within a
 * maximum age. Expanding builds a new playlist from the loaded one plus four string-array
 * resources through a PlaylistExpander, and saving writes the current playlist back through a
 * loader. Every step records a PlaylistStatus both in a volatile field and in shared preferences,
 * so other code can poll it through the static readers. Results go out as local broadcasts, and
 * expand and save use whatever a prior load or setCurrentPlaylist left in currentPlaylist.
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
 * Loads, expands and saves playlists in the background and reports the results as local broadcasts.
 */
public class Audioplayer_1589160120_bc797a208d_PlaylistManager
        extends IntentService {

    /**
     * Action and broadcast names share ACTION_PREFIX, which getActionPrefix exposes, so receivers
     * can match them by prefix; the extra keys use a different, shorter prefix and cannot be built
     * from getActionPrefix.
     */
    protected static final String

            ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_bc797a208d.PlaylistManager.",

            // actions
            ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
            ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
            ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
            ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",

            // broadcasts
            ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
            ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
            ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
            ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR",

            // extras
            EXTRA_FILES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_FILENAME = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME",
            EXTRA_STATUS = "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS",
            EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_SAVE_AFTER_EXPANDING = "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_MAX_AGE_MILLISECS = "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS",

            // key of the status in the shared preferences
            STATUS_KEY = "STATUS";

    /**
     * Mirrors the last value passed to setStatus; it is volatile because onDestroy reads it on the
     * main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * The loader and expander most recently created by a load, save or expand; they are kept in
     * fields so a cancel intent or onDestroy on the main thread can flag the one the worker thread
     * is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never reset in this class, so every later load or expand
     * handled by the same service instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives a single service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; it is replaced after a successful load and after
     * a successful expansion.
     */
    static private Playlist currentPlaylist = null;

    public Audioplayer_1589160120_bc797a208d_PlaylistManager() {
        super(Audioplayer_1589160120_bc797a208d_PlaylistManager.class.getSimpleName());
    }

    /*
     * Intent builder methods
     */

    static Intent buildLoadIntent(Context context, String filename) {

        // The intent targets this service explicitly; a max age of 0 makes loadPlaylist accept the
        // cached copy whatever its age, unlike the one-day default used when the extra is absent.
        Intent intent = new Intent(Audioplayer_1589160120_bc797a208d_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1589160120_bc797a208d_PlaylistManager.class);

        intent.putExtra(Audioplayer_1589160120_bc797a208d_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1589160120_bc797a208d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }


    public static String getActionPrefix() {
        return Audioplayer_1589160120_bc797a208d_PlaylistManager.ACTION_PREFIX;
    }

    /*
     * Overriding android.app.Service methods
     */

    @Override
    public void onCreate() {

        super.onCreate();

        // The broadcast manager sends local broadcasts only
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    // for canceling
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the running loader or expander while an earlier intent is still inside onHandleIntent;
        // super still queues the cancel intent, and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;

            if (loader != null) {
                // Marking the loader CANCELLED is what its isCancelled check reports once load
                // returns, which onHandleIntent and loadPlaylist test.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf without a start id asks the service to stop even if intents are still
            // queued, which leads to onDestroy.
            stopSelf();
        }

        return (super.onStartCommand(intent, flags, startId));
    }

    // be sure to stop ongoing work
    @Override
    public void onDestroy() {

        // A loader is not cancelled while a save is in progress, so destroying the service does
        // not interrupt a write; a load that is running or pending is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // handle communication with client app
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) { // handle loading of playlist

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // one day unless the intent says otherwise
                long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;

                // A missing or empty filename skips the loader entirely and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {

                    // Besides returning the playlist, loadPlaylist sets FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING; a null result means the cache was stale, missing, unreadable
                    // or cancelled.
                    playlist = loadPlaylist(filename, max_age); // load from cache

                    // Any of the three cancellation signals wins: the result is reported as
                    // CANCELLED_LOADING even if a playlist was read.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {

                            if (playlist != null) {

                                Intent responseIntent = new Intent();
                                responseIntent.setAction(ACTION_PLAYLIST_LOADED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Stored before the broadcast is sent, so a receiver that reacts
                                // by requesting an expand or save finds this playlist in place.
                                currentPlaylist = playlist;
                                responseIntent.putExtra(EXTRA_FILENAME, filename);
                                responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(responseIntent);
                            }

                        } else {

                            // The broadcast carries the status loadPlaylist set, e.g. STALE for a
                            // cache written 25 hours ago under the one-day default, or NOT_FOUND
                            // when the file does not exist.
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            responseIntent.putExtra(EXTRA_STATUS, status.name());
                            responseIntent.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(responseIntent);
                        }

                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) { // handle expansion of playlist (must have been loaded first)

                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so the whole expansion works on one playlist even if
                // setCurrentPlaylist replaces the static field meanwhile.
                Playlist inputPlaylist = currentPlaylist;

                if (inputPlaylist != null) {

                    Playlist playlist = null;
                    Resources res = null;
                    String playlistId = inputPlaylist.id;
                    // A missing extra gives 0, which is not a valid resource id, so the matching
                    // getStringArray call below throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // error if already cancelled
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, inputPlaylist.id);
                        return;

                    } else { // first get all input needed to expand

                        if (inputPlaylist != null && (res = this.getResources()) != null) {

                            // Only the id and title go to the constructor; author, category,
                            // description and artwork are copied onto the expander before the
                            // tracks are added.
                            expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);

                            // do the expansion
                            if (expander != null) {

                                String[] arrFiles = res
                                        .getStringArray(filesResId);
                                String[] arrTitles = res
                                        .getStringArray(titlesResId);
                                String[] arrDescriptions = res
                                        .getStringArray(descrResId);
                                String[] arrTrackTypes = res
                                        .getStringArray(trackTypesResId);

                                expander.author = inputPlaylist.author;

                                expander.category = inputPlaylist.category;

                                expander.description = inputPlaylist.description;

                                expander.artwork = inputPlaylist.artwork;

                                // The four arrays are handed over together for addTracks to pair
                                // up; build() returns the expanded playlist.
                                playlist = expander.addTracks(arrFiles, arrTitles,
                                        arrDescriptions, arrTrackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked after the work, so an expander cancelled mid-way is
                    // reported as CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) { // canceled while expanding?
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else {

                        if (playlist != null) { // expansion successfull?

                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService gets the expanded playlist, not the input one.
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {

                                Intent responseIntent = new Intent();
                                responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The expanded playlist replaces the input one, so a later
                                // ACTION_SAVE writes the expanded version.
                                currentPlaylist = playlist;
                                responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(responseIntent);
                            }

                            // Saving happens after the EXPANDED broadcast, and savePlaylist moves
                            // the status on to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                            }

                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendError(null, playlistId);
                        }
                    }

                } else {
                    // No playlist has been loaded or set yet, so the error carries neither
                    // filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) { // handle saving of playlist

                setStatus(PlaylistStatus.SAVING);
                // If currentPlaylist is null or the filename is missing, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) { // nothing to do here, cancelling is handled in onStartCommand
                ;
            }
        }
    }

    /*
     * Static methods
     */

    // getters
    static PlaylistStatus readStatus(ContextWrapper context) {

        // Reads the same preferences file that saveStatus writes, and returns UNKNOWN when no
        // status was ever stored; valueOf throws IllegalArgumentException for a stored name that
        // is not a PlaylistStatus constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.britetro.dangdut.koplo.Audioplayer_1589160120_bc797a208d.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read the persisted status, not the service field, so they can be called from
     * any context without a reference to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {

        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers supply the playlist that later expand and save requests will use without going
     * through a load.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1589160120_bc797a208d_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /*
     * private methods
     */

    private void sendError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name tells receivers which step failed; filename and playlist id are added
        // only when non-null, so receivers must allow for either extra being absent.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(
                "com.britetro.dangdut.koplo.Audioplayer_1589160120_bc797a208d.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is on disk before the next step
                // runs or a reader polls it.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // The field is updated before the preferences, so error broadcasts built right after this
        // call carry the new status.
        saveStatus(STATUS_KEY, newStatus);
    }

    private void sendPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Age is measured from a time taken just before loading, so load time does not count; with a
     * one-day max age, a timestamp 3 hours old gives age 10800000 and FRESH, while one 25 hours
     * old gives STALE, and a timestamp in the future gives a negative age and STALE unless max_age
     * is 0 or less.
     */
    private Playlist loadPlaylist(String filename, long max_age) {

        Playlist result = null;

        // read playlist from cache
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {

            try {

                long now = System.currentTimeMillis();
                loader.load(this, filename);

                // If the loader was cancelled or failed without throwing, the result stays null
                // and the status stays LOADING as set by onHandleIntent.
                if (!loader.isCancelled()
                        && !loader.hasFailed()) {

                    long age = now - loader.timestamp;

                    if (max_age <= 0 || (age >= 0 && age <= max_age)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only of a playlist that passed the age check.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Any failure, whether a null playlist, a null or empty filename or an IOException, ends in
     * ERROR_SAVING plus an error broadcast; only success sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean savingOK = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, and while the status is SAVING, onDestroy leaves this
            // loader running.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {

                try {

                    // save playlist to cache
                    loader.save(this, filename); // throws IOException
                    setStatus(PlaylistStatus.SAVED);
                    savingOK = true;
                    sendPlaylistSaved(filename);

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!savingOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }
}
