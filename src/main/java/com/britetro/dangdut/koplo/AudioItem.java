package com.britetro.dangdut.koplo;

/** One track of a playlist: its title, its URL and what the playlist says of it. */
class AudioItem {
	String name, path, description, type;

	AudioItem(String name, String path, String description, String type) {
		this.name = name;
		this.path = path;
		this.description = description;
		this.type = type;
	}
}
