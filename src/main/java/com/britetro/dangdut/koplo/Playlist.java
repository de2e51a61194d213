package com.britetro.dangdut.koplo;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A playlist: its details and its tracks. */
class Playlist {
	String id, title;
	String description, author, artwork, category;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** Loads a playlist from, or saves it to, a file in the app's private storage. */
	static class PlaylistLoader {
		enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

		/** Set to CANCELLED from another thread to stop a load mid-read. */
		volatile LoaderState state = LoaderState.PENDING;
		/** When the playlist file was saved, in milliseconds. */
		long timestamp;
		private Playlist playlist;

		PlaylistLoader() {
		}

		PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads a playlist file.
		 * @see Context#openFileInput(String)
		 */
		void load(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
				timestamp = in.readLong();
				Playlist read = new Playlist(in.readUTF(), in.readUTF());
				read.description = in.readUTF();
				read.author = in.readUTF();
				read.artwork = in.readUTF();
				read.category = in.readUTF();
				for (int n = in.readInt(); n > 0; n--) {
					if (state == LoaderState.CANCELLED) {
						return;
					}
					read.tracks.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
				}
				playlist = read;
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			if (state == LoaderState.RUNNING) {
				state = LoaderState.FINISHED;
			}
		}

		/** Returns the playlist that load read, or null when nothing was read. */
		Playlist createPlaylist(Context context) {
			return playlist;
		}

		/**
		 * Writes the playlist given to the constructor, stamped with the current time.
		 * @see Context#openFileOutput(String, int)
		 */
		void save(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			try (DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
				timestamp = System.currentTimeMillis();
				out.writeLong(timestamp);
				writeStrings(out, playlist.id, playlist.title, playlist.description, playlist.author,
						playlist.artwork, playlist.category);
				out.writeInt(playlist.tracks.size());
				for (AudioItem item : playlist.tracks) {
					writeStrings(out, item.name, item.path, item.description, item.type);
				}
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			state = LoaderState.FINISHED;
		}

		private static void writeStrings(DataOutputStream out, String... strings) throws IOException {
			for (String s : strings) {
				out.writeUTF(s == null ? "" : s);
			}
		}

		boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		boolean hasFailed() {
			return state == LoaderState.FAILED;
		}

		boolean isPending() {
			return state == LoaderState.PENDING;
		}

		boolean isRunning() {
			return state == LoaderState.RUNNING;
		}
	}

	/** Builds a copy of a playlist with tracks from four parallel string arrays. */
	static class PlaylistExpander {
		String description, author, artwork, category;
		private final String id, title;
		private final List<AudioItem> tracks = new ArrayList<AudioItem>();
		private volatile boolean running, cancelled, done;

		PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			running = true;
			for (int i = 0; i < files.length && !cancelled; i++) {
				tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
			}
			return this;
		}

		/** Returns the new playlist, or null when the expander was cancelled. */
		Playlist build() {
			running = false;
			done = true;
			if (cancelled) {
				return null;
			}
			Playlist playlist = new Playlist(id, title);
			playlist.description = description;
			playlist.author = author;
			playlist.artwork = artwork;
			playlist.category = category;
			playlist.tracks.addAll(tracks);
			return playlist;
		}

		void cancel() {
			cancelled = true;
		}

		boolean isCancelled() {
			return cancelled;
		}

		boolean isPending() {
			return !running && !done && !cancelled;
		}

		boolean isRunning() {
			return running && !cancelled;
		}
	}
}
