/*
 * Runs playlist load, expand and save requests as a background IntentService, which handles queued
 * intents one at a time on a worker thread. Each stage goes through setStatus, which stores it in
 * a field and in SharedPreferences, so other components can poll it through readStatus and the
 * isXxx helpers without binding to the service. Results go out as local broadcasts. A successful
 * load or expand also replaces the static currentPlaylist, which EXPAND and SAVE then read, and
 * notifies AudioService. CANCEL intents are caught in onStartCommand on the main thread, so they
 * can flag and cancel a loader or expander that onHandleIntent is still running.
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

public class Audioplayer_1589160119_a1cecd8f4c_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers. It is set after a successful load or expand, or
     * through setCurrentPlaylist, and it is the input for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile. It is
     * also mirrored in preferences by setStatus.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by onStartCommand and never cleared here, so once a CANCEL arrives every later
     * check on this instance sees it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save, kept so onStartCommand and onDestroy can cancel
     * it from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any intent is handled. Every
     * broadcast in this class depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1589160119_a1cecd8f4c_PlaylistManager() {
        super("Audioplayer_1589160119_a1cecd8f4c_PlaylistManager");
        // Only the in-memory copy starts as UNKNOWN. The persisted value keeps whatever was last
        // written until this instance calls setStatus.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist because that
     * check only applies to positive ages. An intent without the extra gets the 24-hour default in
     * onHandleIntent instead.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        return new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.LOAD", null, context, Audioplayer_1589160119_a1cecd8f4c_PlaylistManager.class).putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename).putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed load. For a cancelled or
     * failed loader no status is set here, so the caller's LOADING remains. Example: with
     * maxAgeMillis 86400000 and a timestamp 25 hours old, age is 90000000, which is over the
     * limit, so the status is STALE and null is returned.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before load runs, so the time spent loading does not count toward the age.
                final long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long age = now - this.loader.timestamp;
                    // A positive max age rejects playlists older than it (or with a timestamp in the future).
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent publishes it and
                    // sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value, so it works from any component without a running service
     * instance. It returns UNKNOWN when nothing is stored. A stored string that matches no
     * constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name must match the one in saveStatus, or reads and writes use different
        // stores.
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Prefix shared by the action and broadcast strings in this class. The extra keys use a
     * different prefix and do not start with it.
     */
    public static String getActionPrefix() {
        return "com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING plus an error
     * broadcast, and so does an IOException from save. Only a completed save sets SAVED and sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing the loader while the status is SAVING keeps onDestroy from marking this
            // save as cancelled.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Updates the field and the preferences together, so broadcasts and readStatus callers agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences prefs = this.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step sends any broadcast.
                editor.commit();
            }
        }
    }

    /**
     * The status name lets receivers tell NOT_FOUND, CANCELLED_* and ERROR_* apart. Filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the next two helpers reflect the last persisted status. If an operation stops
     * without another setStatus, they keep reporting its in-progress value.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save is left to finish. Otherwise a running or pending loader is cancelled by setting
        // its state directly, while the expander uses cancel().
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so an empty name goes
                // LOADING then ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                // The default is 24 hours (24×60×60×1000 ms) when the extra is absent;
                // createLoadIntent passes 0 instead.
                final long maxAgeMillis = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancellation signals leads to CANCELLED_LOADING. The
                    // expander check also covers an expander left over from an earlier EXPAND on
                    // this instance.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
                                broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            return;
                        }
                        // Reached with status STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                        // loader failed without throwing.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.EXPAND".equals(action)) {
                // Expanding needs a current playlist; without one the status becomes
                // ERROR_EXPANDING with neither filename nor id in the error.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // All four ids should name string-array resources. A missing extra gives 0,
                    // which is not a valid resource id, so getStringArray throws.
                    final int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving. A null filename does not, because
                    // "".equals(null) is false, so with the flag set savePlaylist later rejects it
                    // as ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    // Checked before any resources are read, so a CANCEL that arrived earlier
                    // prevents the work entirely.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander starts with the current playlist's id and title, then
                            // copies its metadata. addTracks takes the four arrays in parallel, so
                            // they are presumably index-aligned.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.category = playlist.category;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                expandedPlaylist = null;
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }
                    // A cancellation during the build wins even if a playlist was produced, so the
                    // result is neither published nor saved.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // EXPANDED is persisted and AudioService notified before currentPlaylist
                        // is replaced and PLAYLIST_EXPANDED is sent.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // Saving overwrites EXPANDED with SAVED or ERROR_SAVING.
                            this.savePlaylist(expandedPlaylist, filename);
                            return;
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            }
            else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist when the input is valid. An
                // invalid input still ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL reaches a loader or
        // expander that onHandleIntent is still running.
        if (intent != null && "com.britetro.dangdut.koplo.Audioplayer_1589160119_a1cecd8f4c.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping leads to onDestroy, which cancels anything still running or pending. The
            // intent is still passed to super below, and onHandleIntent ignores the CANCEL action.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
