/*
 * Subtitle variant of the track model, adding only constructors and a shared sentinel for the
 * no-subtitles choice.
 */
package com.selsatia.client.integrationlayer.api;

public class SubtitleTrack extends BaseTrack {
	/**
	 * Indices of -1 mark it as not pointing at any real track.
	 */
	public static final SubtitleTrack DISABLED_TRACK = new SubtitleTrack(-1, -1, -1, "disabled", "disabled");

	public SubtitleTrack(int rendererIndex, int groupIndex, int trackIndex, String languageCode, String languageName) {
		super(rendererIndex, groupIndex, trackIndex, languageCode, languageName);
	}

	public SubtitleTrack(int rendererIndex, int groupIndex, int trackIndex, String language) {
		super(rendererIndex, groupIndex, trackIndex, language);
	}
}
