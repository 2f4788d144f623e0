package com.selsatia.client.integrationlayer.api;

public class AudioTrack extends BaseTrack {
	/**
	 * Marks audio as off, with all indices -1 and code and name "disabled", like
	 * {@link SubtitleTrack#DISABLED_TRACK}.
	 */
	public static final AudioTrack DISABLED_TRACK = new AudioTrack(-1, "disabled", "disabled");

	/**
	 * A track known only by its index (e.g. a cast media track id); renderer and group are -1.
	 */
	public AudioTrack(int trackIndex, String language) {
		super(-1, -1, trackIndex, language);
	}

	public AudioTrack(int trackIndex, String languageCode, String languageName) {
		super(-1, -1, trackIndex, languageCode, languageName);
	}
}
