/*
 * The player screen lists the current playlist's tracks in a two-column grid and plays, looks up,
 * downloads or deletes them. onCreate registers for the playlist manager's and cache service's
 * local broadcasts, binds the cache service and asks for PLAYLIST_FILE; if that answers
 * PLAYLIST_NOT_LOADED, the sample playlist is expanded from resources instead. A tap resolves the
 * track through TrackListeners with the bound cache, and the answer comes back through
 * AudioplayerResultListener to playResult, which starts AudioService. A long touch's info lookup
 * reads tags on a worker thread, then a UI-thread callback fills the info fields and shows dialog
 * 2.
 */
package com.britetro.dangdut.koplo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The player screen: the playlist's tracks in a grid. */
public class Audioplayer extends Activity {
	/**
	 * PLAYLIST_FILE is both the file asked for at start and the file the expanded sample is saved
	 * to; CACHE_FILE becomes the cache service's current file once it is bound.
	 */
	static final String PLAYLIST_FILE = "sample.playlist", CACHE_FILE = "audio.cache";
	private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.extra.";

	private final TrackAdapter adapter = new TrackAdapter();
	private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();
	private final CacheReceiver cacheReceiver = new CacheReceiver();
	private final CacheConnection cacheConnection = new CacheConnection();
	private TextView nowPlaying;
	private AudioItem playing;
	/**
	 * Null until the cache service connects and again after it disconnects.
	 */
	private CacheController cache;

	/** Why the last track could not be played. */
	String errorText;
	/** The track info that dialog 2 shows. */
	String itemName, infoArtist, infoAlbum, infoTitle, infoExtra, itemPath;
	/**
	 * False while a lookup runs; onPrepareDialog puts infoText into dialog 2 only once this is
	 * true.
	 */
	boolean infoReady;
	private String infoText;
	private Thread infoLookup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		nowPlaying = findViewById(R.id.now_playing);
		RecyclerView tracks = findViewById(R.id.tracks);
		tracks.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		tracks.setAdapter(adapter);

		// The playlist actions share the manager's prefix; LOADED and EXPANDED refresh the grid,
		// NOT_LOADED starts the sample.
		String prefix = AudioplayerPlaylistManager.getPrefsName() + "broadcast.";
		IntentFilter filter = new IntentFilter(prefix + "PLAYLIST_LOADED");
		filter.addAction(prefix + "PLAYLIST_EXPANDED");
		filter.addAction(prefix + "PLAYLIST_NOT_LOADED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
		filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
		filter.addAction(AudioCacheService.BROADCAST_DELETED);
		filter.addAction(AudioCacheService.BROADCAST_ERROR);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, filter);
		// The playlist load's answer arrives in PlaylistReceiver, so both receivers are registered
		// before the load is started.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		startService(AudioplayerPlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
	}

	@Override
	protected void onDestroy() {
		// Undoes each registration and the binding made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/** Builds the sample playlist from res/values/arrays.xml, and saves it. */
	private void expandSamplePlaylist() {
		AudioplayerPlaylistManager.setCurrentPlaylist(new Playlist("sample", getString(R.string.app_name)));
		Intent expand = new Intent(AudioplayerPlaylistManager.getPrefsName() + "action.EXPAND", null,
				this, AudioplayerPlaylistManager.class);
		expand.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.sample_files);
		expand.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.sample_titles);
		expand.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.sample_descriptions);
		expand.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.sample_track_types);
		expand.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILE);
		// Saving under PLAYLIST_FILE means the next load in onCreate can find the expanded
		// playlist.
		expand.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
		startService(expand);
	}

	/** Plays a track, or stops it when it is the one playing. */
	private void play(AudioItem item) {
		// Compared by identity: only the same AudioItem object that is playing counts as a second
		// tap that stops it.
		if (item == playing) {
			AudioService.stop(this);
			playing = null;
			refreshControls(this);
		} else {
			// The listener's onTrackResult calls playResult for this item; its onError may set
			// errorText first.
			TrackListeners.resolve(item, cache, new AudioplayerResultListener(this, item));
		}
	}

	/** Plays the source found for a track, or tells why there is none. */
	static void playResult(Audioplayer player, AudioItem item, TrackResult result) {
		if (result.source != null) {
			AudioService.play(player, result.source);
			player.playing = item;
			refreshControls(player);
		} else {
			Toast.makeText(player, player.getString(R.string.unable_to_play, player.errorText), Toast.LENGTH_LONG).show();
		}
	}

	/** Reads a track's tags on a worker thread, from the cached copy when there is one. */
	private void lookUpTrackInfo(final AudioItem item) {
		// Reset and the progress dialog 3 shown first; every outcome below removes dialog 3 again.
		infoReady = false;
		showDialog(3);
		// Cached only when the service is bound and reports a file for the track's URL.
		final boolean cached = cache != null && cache.hasCachedFile(item.path);
		if (!cached && !NetworkUtils.isAvailable()) {
			// Already on the UI thread, so runOnUiThread runs this at once: dialog 3 closes and
			// dialog 2 shows the name and path with blank tags.
			runOnUiThread(new AudioplayerNoSourceRunnable(this, item));
			return;
		}
		// The cached file's local path, or the remote URL itself.
		final String source = cached ? cache.getCachePath(item.path) : item.path;
		infoLookup = new Thread(() -> {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (cached) {
					retriever.setDataSource(source);
				} else {
					// The overload with a header map opens a remote URI; the one-argument form
					// above takes a file path.
					retriever.setDataSource(source, new HashMap<String, String>());
				}
				final TrackInfo info = new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
						tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
						tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE));
				// Fields and dialogs belong to the UI thread, so the result is posted there.
				runOnUiThread(() -> new AudioplayerInfoCallback(this, item).onTrackInfo(info));
			} catch (RuntimeException e) {
				// setDataSource and extractMetadata fail with runtime exceptions; the failure
				// runnable closes dialog 3 and shows a toast.
				runOnUiThread(new AudioplayerInfoFailureRunnable(this));
			} finally {
				try {
					// Released whether the read worked or not; an error while releasing is
					// ignored.
					retriever.release();
				} catch (Exception e) {
					// nothing more to free
				}
			}
		});
		infoLookup.start();
	}

	/** A tag's text, or "" when the track has none. */
	private static String tag(MediaMetadataRetriever retriever, int key) {
		String text = retriever.extractMetadata(key);
		return text == null ? "" : text;
	}

	/** Stops the info lookup. */
	static void stopInfoLookup(Audioplayer player) {
		if (player.infoLookup != null) {
			// Interrupting only signals the thread; clearing the field lets a new lookup replace
			// it.
			player.infoLookup.interrupt();
			player.infoLookup = null;
		}
	}

	/** Puts the info fields into dialog 2. */
	static void updateInfoText(Audioplayer player) {
		// The arguments fill R.string.track_info in this order: name, artist, album, title, extra,
		// path.
		player.infoText = player.getString(R.string.track_info, player.itemName, player.infoArtist,
				player.infoAlbum, player.infoTitle, player.infoExtra, player.itemPath);
	}

	/** Refreshes the player's controls: what plays now. */
	static void refreshControls(Audioplayer player) {
		// Blank when nothing plays.
		player.nowPlaying.setText(player.playing == null ? "" : player.getString(R.string.playing, player.playing.name));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 is the indeterminate lookup progress; every other id, in use 2, gets an alert
		// whose message onPrepareDialog sets.
		if (id == 3) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.looking_up_track_info));
			progress.setIndeterminate(true);
			return progress;
		}
		return new AlertDialog.Builder(this).setMessage("").setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called on each show, so a cached dialog 2 gets the latest infoText rather than the text
		// it was created with.
		if (id == 2 && infoReady) {
			((AlertDialog) dialog).setMessage(infoText);
		}
	}

	/** A long touch on a track offers its other actions. */
	private void showActions(final AudioItem item) {
		new AlertDialog.Builder(this).setTitle(item.name).setItems(R.array.track_actions, (dialog, which) -> {
			// The menu's entries by index: 0 info, 1 download, 2 cancel download, 3 delete;
			// download and delete report failure by returning false.
			if (which == 0) {
				lookUpTrackInfo(item);
			} else if (which == 1 && !cache.downloadFile(item.path)) {
				Toast.makeText(this, R.string.unable_to_download, Toast.LENGTH_LONG).show();
			} else if (which == 2) {
				cache.cancelDownload(item.path);
			} else if (which == 3 && !cache.deleteCache(item.path)) {
				Toast.makeText(this, R.string.unable_to_delete, Toast.LENGTH_LONG).show();
			}
		}).show();
	}

	private final class CacheConnection implements ServiceConnection {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is the service's LocalBinder; CACHE_FILE is set as soon as the service is
			// reachable.
			cache = ((LocalBinder<AudioCacheService>) binder).getService();
			cache.setCurrentFile(CACHE_FILE);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the null checks in lookUpTrackInfo see the service is gone.
			cache = null;
		}
	}

	/** Tells the user how a download or a deletion ended. */
	private final class CacheReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(), uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			String text;
			if (AudioCacheService.BROADCAST_DOWNLOADED.equals(action)) {
				text = getString(R.string.downloaded, uri);
			} else if (AudioCacheService.BROADCAST_ALREADY_IN_CACHE.equals(action)) {
				text = getString(R.string.already_downloaded, uri);
			} else if (AudioCacheService.BROADCAST_DELETED.equals(action)) {
				text = getString(R.string.deleted, uri);
			} else {
				// A failed download names its error; a cache file that is not there yet is no news.
				text = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				if (text == null || text.isEmpty()) {
					return;
				}
			}
			Toast.makeText(Audioplayer.this, text, Toast.LENGTH_LONG).show();
		}
	}

	private final class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matched by suffix since the actions carry the manager's prefix.
			if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
				expandSamplePlaylist();
			} else if (AudioplayerPlaylistManager.getCurrentPlaylist() != null) {
				// The grid gets its own copy of the tracks, so later changes to the playlist's
				// list do not reach the adapter until the next broadcast.
				adapter.items = new ArrayList<AudioItem>(AudioplayerPlaylistManager.getCurrentPlaylist().tracks);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private static final class TrackHolder extends RecyclerView.ViewHolder {
		TrackHolder(TextView view) {
			super(view);
		}
	}

	private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
		List<AudioItem> items = new ArrayList<AudioItem>();

		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TrackHolder((TextView) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position) {
			final AudioItem item = items.get(position);
			((TextView) holder.itemView).setText(item.name);
			// Listeners are set on every bind because holders are reused for other positions.
			holder.itemView.setOnClickListener(view -> play(item));
			holder.itemView.setOnLongClickListener(view -> {
				showActions(item);
				// True marks the long touch as handled.
				return true;
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
