/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each result as a local broadcast. Each step writes a PlaylistStatus both to a field
 * and to SharedPreferences, so the static isLoading/isSaving/isExpanding queries can read progress
 * without a service instance. The static currentPlaylist carries data between requests: a
 * successful LOAD or EXPAND sets it, and EXPAND and SAVE read it, so one of those, or
 * setCurrentPlaylist, must come first. CANCEL is caught in onStartCommand on the main thread,
 * where it flags the loader and expander that the worker thread is using.
 */
package com.britetro.dangdut.koplo;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_Service_PlaylistManager extends IntentService {
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. Only
     * this class writes it, and only to true, so later intents handled by the same instance end as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent expander so a CANCEL or onDestroy can stop it from the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the loader of the current load or save so that cancellation can reach it from the main
     * thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus status;
    /**
     * Static, so it outlives the service instance between requests. It is replaced after each
     * successful load or expansion and is read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The string passed to super names the IntentService worker thread. Only the field starts as
     * UNKNOWN; the persisted status is left unchanged.
     */
    public Audioplayer_Service_PlaylistManager() {
        super("Audioplayer_1589160120_0fdf45f9c8_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.LOAD", null, context, Audioplayer_Service_PlaylistManager.class);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 makes loadPlaylist accept a saved playlist however old it is. Without
        // this extra, onHandleIntent would apply its 86400000 ms (24 h) default.
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when loading succeeds and the file is fresh enough; otherwise it
     * returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING. If the loader reports
     * cancellation or failure without throwing, the status stays as the caller left it, LOADING
     * when called from onHandleIntent.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before loading, so age is measured from the start of the load. Example:
                // with a timestamp 1000 ms before now and maxAge 86400000, age is 1000 and the
                // playlist counts as fresh.
                final long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long age = now - this.loader.timestamp;
                    // A non-positive maxAge accepts any age; a timestamp in the future counts as stale
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = this.loader.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for
                        // cancellation, so it receives the playlist even if the request then ends
                        // as CANCELLED_LOADING.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        playlist = null;
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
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

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The file name must match the one used in saveStatus.
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager", Context.MODE_PRIVATE);
        // A missing key yields UNKNOWN, so the getString default never takes effect.
        if (prefs != null && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Each action and broadcast name in this class begins with this prefix; the extra keys do not.
     */
    public static String getActionPrefix() {
        return "com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_Service_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to
     * ERROR_SAVING. A SAVE with no current playlist ends that way.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                // Returning here keeps a successful save out of the error path below.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The error broadcast leaves out the filename when it is null, because broadcastError adds
        // only non-null extras.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Every status change goes through here. Because saveStatus uses commit(), the preference
     * write finishes before this returns, and readStatus callers see the new value at once.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Writes to the same preferences file and under the same key that readStatus reads.
     */
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences prefs = this.getSharedPreferences("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status first and
     * then call this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_Service_PlaylistManager.currentPlaylist;
    }

    /**
     * These checks read the persisted status, so any component with a Context can call them.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also returns true while an expansion is running, which matches a chained save after
     * expansion.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts are sent with this manager; it is set before any intent is handled.
        this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use for a save is not marked cancelled, so a save in progress can finish.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted before the filename is validated, so LOADING is visible during the
                // whole request.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                // Missing extra means a 24-hour limit; createLoadIntent always sends 0, which
                // accepts any age.
                final long maxAge = intent.getLongExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAge);
                    // Cancellation can come from the service flag, the loader or the expander
                    // field. In that case the loaded result is dropped and CANCELLED_LOADING is
                    // reported instead.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set only after the cancellation check, so a cancelled load never
                            // replaces the current playlist.
                            Audioplayer_Service_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // For a null result this is STALE, NOT_FOUND or ERROR_LOADING, or
                            // LOADING if the loader failed without throwing.
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.STATUS", this.status.name());
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME", filename);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        return;
                    }
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
            }
            else {
                if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.EXPAND".equals(action)) {
                    this.setStatus(PlaylistStatus.EXPANDING);
                    // Expansion builds a new playlist from the current one, so without a prior
                    // load there is nothing to expand and the request ends in ERROR_EXPANDING with
                    // no playlist ID.
                    final Playlist playlist = Audioplayer_Service_PlaylistManager.currentPlaylist;
                    String playlistId;
                    if (playlist != null) {
                        playlistId = playlist.id;
                        // The four array IDs default to 0, which names no resource. For an unknown
                        // ID, getStringArray throws Resources.NotFoundException, and nothing here
                        // catches it.
                        final int filesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILES_RES_ID", 0);
                        final int titlesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TITLES_RES_ID", 0);
                        final int descriptionsResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        final int trackTypesResId = intent.getIntExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        final String filename = intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME");
                        // A null filename still passes this check, because "".equals(null) is
                        // false. With the flag set, savePlaylist then fails with ERROR_SAVING.
                        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        Playlist expandedPlaylist = null;
                        // Checked before any expansion work, so a CANCEL that came first ends the
                        // request at once.
                        if (this.cancelled) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, playlist.id);
                            return;
                        }
                        else if (playlist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (this.expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Metadata is copied from the source playlist so the expanded
                                    // one keeps its description, category, artwork and author; the
                                    // ID and title go to the constructor.
                                    this.expander.description = playlist.description;
                                    this.expander.category = playlist.category;
                                    this.expander.artwork = playlist.artwork;
                                    this.expander.author = playlist.author;
                                    expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                                else {
                                    expandedPlaylist = null;
                                }
                            }
                        }
                        else {
                            expandedPlaylist = null;
                        }
                        // A cancelled expander wins over any result it built, so a partly built
                        // playlist is never published.
                        if (this.expander != null && this.expander.isCancelled()) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, playlistId);
                            return;
                        }
                        if (expandedPlaylist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist, which replaces currentPlaylist
                            // below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // goes out, so receivers that call getCurrentPlaylist see it.
                            Audioplayer_Service_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.localBroadcastManager.sendBroadcast(broadcastIntent);
                            // The optional save goes through savePlaylist, which moves the status
                            // on from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                this.savePlaylist(expandedPlaylist, filename);
                                return;
                            }
                        }
                        else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, playlistId);
                            return;
                        }
                        return;
                    }
                    else {
                        playlistId = null;
                    }
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.SAVE".equals(action)) {
                    this.setStatus(PlaylistStatus.SAVING);
                    // The filename comes straight from the intent; savePlaylist handles a null or
                    // empty name.
                    this.savePlaylist(Audioplayer_Service_PlaylistManager.currentPlaylist, intent.getStringExtra("com.britetro.dangdut.koplo.PlaylistManager.extra.FILENAME"));
                    return;
                }
                // Already handled in onStartCommand; here the queued CANCEL intent just ends.
                if ("com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.CANCEL".equals(action)) {
                    return;
                }
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL reaches a load or
        // expansion that the worker thread is running now.
        if (intent != null && "com.britetro.dangdut.koplo.Audioplayer_1589160120_0fdf45f9c8.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf() with no start ID stops the service whatever requests are still pending.
            this.stopSelf();
        }
        // Still passed to super, so the CANCEL intent is also queued and reaches the no-op branch
        // in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
