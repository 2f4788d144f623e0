/*
 * Holds one VOD item's details as Gson maps them from the backend's JSON, with a plain getter and
 * setter per field and no checks. Any value the JSON carries, including null lists and a missing
 * movie, passes through unchanged.
 */
package com.selsatia.golive.data.model;

import com.google.gson.annotations.SerializedName;
import com.selsatia.golive.model.vod.Cover;

import java.util.ArrayList;

/**
 * Details of one VOD item: descriptive fields, its categories and genres, the main movie and the
 * trailers. offlineState is kept on the device only (download-to-go state).
 */
public class VodDetailsResponse {
    private String id;
    /**
     * The JSON key differs from the field name, so renaming the field keeps the mapping only while
     * this annotation stays.
     */
    @SerializedName("contego_id")
    private String contegoId;
    private String title;
    private String description;
    private String cast;
    private String director;
    private String producer;
    private String rating;
    /**
     * A JSON answer without this key leaves the flag at false.
     */
    @SerializedName("adult_only")
    private boolean adultOnly;
    /**
     * A JSON answer without this key leaves the runtime at 0.
     */
    private int runtime;
    @SerializedName("release_date")
    private String releaseDate;
    private String country;
    private String writer;
    /**
     * Read from the backend with the other fields, unlike offlineState below, which the JSON never
     * sets.
     */
    @SerializedName("offline_consumption")
    private boolean offlineConsumption;
    /**
     * Gson skips transient fields both ways: the value is never read from or written to JSON, so
     * each parsed instance starts at 0 and must be set after parsing.
     */
    private transient int offlineState;
    /**
     * Each list is null when its key is absent in the JSON, so callers must check before
     * iterating.
     */
    private ArrayList<Cover> covers;
    private ArrayList<String> categories;
    private ArrayList<String> genres;
    /**
     * The single main video, kept apart from the trailer list below; null when the JSON has no
     * movie.
     */
    private VideoInfoResponse movie;
    private ArrayList<VideoInfoResponse> trailers;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getContegoId() { return contegoId; }
    public void setContegoId(String contegoId) { this.contegoId = contegoId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getCast() { return cast; }
    public void setCast(String cast) { this.cast = cast; }

    public String getDirector() { return director; }
    public void setDirector(String director) { this.director = director; }

    public String getProducer() { return producer; }
    public void setProducer(String producer) { this.producer = producer; }

    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    public boolean isAdultOnly() { return adultOnly; }
    public void setAdultOnly(boolean adultOnly) { this.adultOnly = adultOnly; }

    public int getRuntime() { return runtime; }
    public void setRuntime(int runtime) { this.runtime = runtime; }

    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getWriter() { return writer; }
    public void setWriter(String writer) { this.writer = writer; }

    public boolean isOfflineConsumption() { return offlineConsumption; }
    public void setOfflineConsumption(boolean offlineConsumption) { this.offlineConsumption = offlineConsumption; }

    public int getOfflineState() { return offlineState; }
    public void setOfflineState(int offlineState) { this.offlineState = offlineState; }

    /**
     * The list getters return the stored list itself, not a copy, so a caller that changes it
     * changes this object.
     */
    public ArrayList<Cover> getCovers() { return covers; }
    public void setCovers(ArrayList<Cover> covers) { this.covers = covers; }

    public ArrayList<String> getCategories() { return categories; }
    public void setCategories(ArrayList<String> categories) { this.categories = categories; }

    public ArrayList<String> getGenres() { return genres; }
    public void setGenres(ArrayList<String> genres) { this.genres = genres; }

    public VideoInfoResponse getMovie() { return movie; }
    public void setMovie(VideoInfoResponse movie) { this.movie = movie; }

    public ArrayList<VideoInfoResponse> getTrailers() { return trailers; }
    public void setTrailers(ArrayList<VideoInfoResponse> trailers) { this.trailers = trailers; }
}
