/*
 * Runs playlist work on the service's worker thread. A load request reads a playlist file and
 * checks its age, an expand request builds a fuller playlist from string-array resources, and a
 * save request writes the current playlist to a file. Each step records a PlaylistStatus in a
 * field and in private preferences, and each outcome goes out as a local broadcast. Loads and
 * expands store their result in the static currentPlaylist, which later expand and save requests
 * read. Cancel requests arrive through onStartCommand on the main thread, so the shared fields are
 * volatile.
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

public class Audioplayer_1589160120_7919a8eb0e_PlaylistManager extends IntentService {

    /**
     * In-memory copy of the last status passed to setStatus; onDestroy and the broadcast methods
     * read it, so it must be set before an error or not-loaded broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The latest loader, used both for reading and for saving; onStartCommand and onDestroy reach
     * it from the main thread to mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Assigned only in the expand branch and never cleared, so the cancel check in a later load
     * still looks at the last expander.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by a cancel request and never cleared by this class, so later load and expand requests
     * in the same instance are reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Shared by all instances and replaced as a side effect of the loaded and expanded broadcasts;
     * expand and save requests take their input from it.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_PREFIX = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.";

    private static final String PREFS_NAME = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager";

    private static final String PREF_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.action.CANCEL";

    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR_BROADCAST_ACTION = "com.britetro.dangdut.koplo.Audioplayer_1589160120_7919a8eb0e.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a different prefix from the action names, so senders and receivers must use
     * these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public Audioplayer_1589160120_7919a8eb0e_PlaylistManager() {
        super("Audioplayer_1589160120_7919a8eb0e_PlaylistManager");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored before the filename is checked, so readers of the stored
                // status see the request as in progress even if it fails at once.
                setStatus(PlaylistStatus.LOADING);
                
                String filenameExtra = intent.getStringExtra(EXTRA_FILENAME);

                // A missing extra means 86400000 ms, that is 24 hours; a value of zero or below
                // turns the age check off, as createLoadIntent does by sending 0.
                long maxAgeMillisecsExtra = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);


                // A null or empty name fails at once with ERROR_LOADING and an error broadcast
                // without a filename extra.
                if (filenameExtra == null || "".equals(filenameExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameExtra, null);

                } else {
                    Playlist playlist = loadPlaylist(filenameExtra, maxAgeMillisecsExtra);

                    // Cancellation is checked after loadPlaylist returns, because a cancelled read
                    // returns null without setting a status; this replaces it with
                    // CANCELLED_LOADING so the error broadcast carries that status.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameExtra, null);

                    } else {
                        // A non-null result has already been marked FRESH by loadPlaylist;
                        // broadcastLoaded also makes it the current playlist.
                        if (playlist != null) {
                            broadcastLoaded(filenameExtra, playlist);
                        } else {
                            // The status set in loadPlaylist, STALE, NOT_FOUND or ERROR_LOADING,
                            // goes out with this broadcast, so a listener can tell a stale file
                            // from a missing one.
                            broadcastNotLoaded(filenameExtra);

                        }
                    }
                }


            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING); 

                // Expansion works on the playlist left by an earlier load or expand; without one
                // the request ends with ERROR_EXPANDING and an error broadcast with no ids.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist;
                String playlistId = playlist.id;


                // Each extra names a string-array resource; the four arrays go to addTracks
                // together as files, titles, descriptions and track types, in that order.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                boolean saveAfter = false;  
                String filenameExtra = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename keeps saveAfter false, so no save is tried after expanding.
                if (!"".equals(filenameExtra)) {
                    saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                // A cancel that arrived before this point ends the request before any expander is
                // created.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    expandedPlaylist = null;
                    return;

                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The new expander takes the id and title here and author, artwork,
                        // description and category below, so the expanded playlist keeps the
                        // source metadata and gains the tracks from the resources.
                        expander =
                                new Playlist.PlaylistExpander(playlist.id,
                                        playlist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] desc = res.getStringArray(descsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.author = playlist.author;
                            expander.artwork = playlist.artwork;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expandedPlaylist = expander
                                    .addTracks(files, titles, desc, trackTypes).build();
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                    expandedPlaylist = null;
                }

                // The expander may be cancelled from onStartCommand while addTracks or build runs;
                // this check comes before the result is used, so a cancelled expansion is not
                // published even if it produced a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);


                    // AudioService is told first, then listeners; broadcastExpanded also replaces
                    // the current playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    broadcastExpanded(expandedPlaylist);

                    // The save runs after the expanded broadcast, so listeners see EXPANDED and
                    // then SAVED or an error for the same file.
                    if (saveAfter) {
                        savePlaylist(expandedPlaylist, filenameExtra);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports ERROR_SAVING when there is no current
                // playlist or no filename.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

    }


    /**
     * Runs on the main thread when the intent is delivered, before it waits in the worker queue,
     * so a cancel reaches the loader and expander while an earlier request is still being handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                
                // The loader is cancelled by setting its state directly and the expander through
                // its cancel method; these are the flags onHandleIntent checks afterwards.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // The cancel intent is still passed to super below, so it is queued and later
                // reaches onHandleIntent, where it does nothing.
                stopSelf();
            }
        }
        return (super.onStartCommand(intent, flags, startId));
    }

 
    /**
     * These checks read the stored preference rather than the field, so they work from any context
     * without a running service instance.
     */
    static boolean isExpanding(final ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key has never been written; stored values are enum names written by
     * putStatusPref, which valueOf maps back.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = wrapper.
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings != null) {

            if (settings.contains(PREF_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(settings.
                        getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            } else {
                status = PlaylistStatus.UNKNOWN;
            }

        } 

        return (status);
    }

    /**
     * Keeps the field and the preference in step, so the static readers and this instance agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatusPref(PREF_KEY_STATUS, status);
    }

    private void putStatusPref(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller goes on
                // to broadcast.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Must exist before any broadcast method runs; onCreate runs before the first intent
        // reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
 

    }

    @Override
    public void onDestroy() {

        // A loader left from a save is not cancelled when the service stops while SAVING; a
        // pending or running load is.
        if (this.status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
     

            }

        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    /**
     * Returns a playlist only when the read succeeds, is not cancelled and is fresh enough.
     * Otherwise it returns null, with status STALE, NOT_FOUND or ERROR_LOADING; a cancelled read
     * leaves the status as it was.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		// Each load replaces the shared loader, so a cancel from onStartCommand reaches this read.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the read, so a slow read does not add to the measured
				// age.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);

				if (loader.isCancelled()) {
					return (null);
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return (null);
				}


				// Example: now 10,000 and a file timestamp of 4,000 give an age of 6,000; with a
				// limit of 5,000 the result is STALE and null, and with a limit of 0 the check is
				// skipped and the playlist is built.
				final long age = now - loader.timestamp;


				// A negative age, from a timestamp later than now, also counts as stale.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					
					setStatus(PlaylistStatus.STALE);	
				} else {

					
					Playlist loadedPlaylist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(loadedPlaylist);
					return (loadedPlaylist);

				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (null);
	}    

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save goes through a loader built from the playlist and stored in the shared
            // field, which is why onDestroy leaves that loader alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on bad input and when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent =
                    new Intent();
            broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced here only for a non-null playlist, and only the
            // load branch calls this method.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent broadcastIntent =
                new Intent();
        broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(final String filename) {
        Intent broadcastIntent =
                new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent =
                    new Intent();
            broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent =
                new Intent();
        broadcastIntent.setAction(ERROR_BROADCAST_ACTION);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status field must already hold the failure reason; each caller sets it just before.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when known, so listeners must treat both extras
        // as optional.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends a max age of 0, which turns off the freshness check in loadPlaylist, so any file that
     * reads without error or cancellation is loaded.
     */
    static Intent createLoadIntent(final Context context,
                                                final String filename) {
        Intent intent =
                new Intent(
                        Audioplayer_1589160120_7919a8eb0e_PlaylistManager.ACTION_LOAD,
                        null,
                        context,
                        Audioplayer_1589160120_7919a8eb0e_PlaylistManager.class
                );
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return (intent);
    }

    /**
     * Returns the common prefix of this class's action and broadcast names; the extra keys do not
     * share it.
     */
    static public String actionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the playlist that the next expand or save request works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
