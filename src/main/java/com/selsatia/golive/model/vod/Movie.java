/*
 * Carries what is needed to play one movie: its id, a Stream, and voices and subtitles held as
 * plain strings. Every field starts null and is filled only through the setters, and the class is
 * Serializable.
 */
package com.selsatia.golive.model.vod;

import java.io.Serializable;

public class Movie implements Serializable {

    private String id;
    private Stream stream;
    private String voices;
    private String subtitles;

    public String getId() {
        return id;
    }

    public Stream getStream() {
        return stream;
    }

    public String getVoices() {
        return voices;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public void setVoices(String voices) {
        this.voices = voices;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }
}
