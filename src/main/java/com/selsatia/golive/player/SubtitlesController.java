package com.selsatia.golive.player;

import com.selsatia.client.integrationlayer.api.SubtitleTrack;

import java.util.List;

/**
 * Controls subtitles of the current stream; disableSubtitles turns them off without selecting a
 * track.
 */
public interface SubtitlesController {

    /**
     * @return List of available {@link SubtitleTrack}s.
     */
    List<SubtitleTrack> getSubtitleTracks();

    /**
     * @return selected {@link SubtitleTrack} of currently playing stream.
     */
    SubtitleTrack getSelectedSubtitleTrack();

    /**
     * @param subtitleTrack selected {@link SubtitleTrack} to enable.
     */
    void setSelectedSubtitleTrack(SubtitleTrack subtitleTrack);

    /**
     * Disables subtitles of the currently playing stream.
     */
    void disableSubtitles();
}
