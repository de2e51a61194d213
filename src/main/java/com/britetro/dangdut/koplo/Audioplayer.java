package com.britetro.dangdut.koplo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The player screen: the playlist's tracks in a grid. */
public class Audioplayer extends Activity {
	static final String PLAYLIST_FILE = "sample.playlist";
	private static final String EXTRA_PREFIX = "com.britetro.dangdut.koplo.PlaylistManager.extra.";

	private final TrackAdapter adapter = new TrackAdapter();
	private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		RecyclerView tracks = findViewById(R.id.tracks);
		tracks.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		tracks.setAdapter(adapter);

		String prefix = AudioplayerPlaylistManager.getPrefsName() + "broadcast.";
		IntentFilter filter = new IntentFilter(prefix + "PLAYLIST_LOADED");
		filter.addAction(prefix + "PLAYLIST_EXPANDED");
		filter.addAction(prefix + "PLAYLIST_NOT_LOADED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		startService(AudioplayerPlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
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
		expand.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
		startService(expand);
	}

	private final class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
				expandSamplePlaylist();
			} else if (AudioplayerPlaylistManager.getCurrentPlaylist() != null) {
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
			((TextView) holder.itemView).setText(items.get(position).name);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
