/*
 * Gson model of an EPG response: a cache time in minutes and a list of channels, each holding its
 * programmes with start and expiration dates. The fields carry @Expose, so a Gson built to require
 * that annotation still reads them. The getter for the cache time does not reflect what was parsed
 * or set, while equals and hashCode go by the stored field.
 */
package com.selsatia.golive.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class EpgResponse {

    @Expose
    @SerializedName("epgGridCacheTimeMins")
    private int epgGridCacheTimeMins;

    @Expose
    @SerializedName("channels")
    private List<EpgResponseChannel> channels;

    public EpgResponse() {
    }

    public EpgResponse(int epgGridCacheTimeMins, List<EpgResponseChannel> channels) {
        this.epgGridCacheTimeMins = epgGridCacheTimeMins;
        this.channels = channels;
    }

    /**
     * The value set here affects equals and hashCode only.
     */
    public void setEpgGridCacheTimeMins(int epgGridCacheTimeMins) {
        this.epgGridCacheTimeMins = epgGridCacheTimeMins;
    }

    // Always a fixed value; the stored field is not used here.
    public int getEpgGridCacheTimeMins() {
        return 30;
    }

    public List<EpgResponseChannel> getChannels() {
        return channels;
    }

    /**
     * Compares the stored minutes, then the channel lists via List.equals, which walks both in
     * order using EpgResponseChannel.equals; the same channels in another order are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EpgResponse that = (EpgResponse) o;

        if (epgGridCacheTimeMins != that.epgGridCacheTimeMins) return false;
        return channels != null ? channels.equals(that.channels) : that.channels == null;
    }

    /**
     * Mixes the stored minutes with the list hash; for example minutes 15 and a null channel list
     * give 15·31 = 465.
     */
    @Override
    public int hashCode() {
        int result = epgGridCacheTimeMins;
        result = 31 * result + (channels != null ? channels.hashCode() : 0);
        return result;
    }

    /**
     * One programme in a channel's list; start is public as well as having a getter and setter.
     */
    public static class EpgResponseProgram {

        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("start")
        public Date start;

        @Expose
        @SerializedName("expiration")
        private Date expiration;

        public EpgResponseProgram() {
        }

        public EpgResponseProgram(String id, String title, Date start, Date expiration) {
            this.id = id;
            this.title = title;
            this.start = start;
            this.expiration = expiration;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public void setExpiration(Date expiration) {
            this.expiration = expiration;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Date getStart() {
            return start;
        }

        public Date getExpiration() {
            return expiration;
        }

        /**
         * Dereferences this object's id directly, so it must be non-null; the other three fields
         * compare null-safely, and two nulls match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EpgResponseProgram that = (EpgResponseProgram) o;

            if (!id.equals(that.id)) return false;
            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (start != null ? !start.equals(that.start) : that.start != null) return false;
            return expiration != null ? expiration.equals(that.expiration) : that.expiration == null;
        }

        /**
         * Same four fields as equals, so it also needs a non-null id; id "a" (hash 97) with the
         * rest null gives 97·31³ = 2,889,727.
         */
        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (start != null ? start.hashCode() : 0);
            result = 31 * result + (expiration != null ? expiration.hashCode() : 0);
            return result;
        }
    }

    /**
     * Groups one channel's programmes under its id, in the order of the JSON array.
     */
    public static class EpgResponseChannel {

        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("programs")
        private List<EpgResponseProgram> programs;

        public EpgResponseChannel() {
        }

        public EpgResponseChannel(String id, List<EpgResponseProgram> programs) {
            this.id = id;
            this.programs = programs;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<EpgResponseProgram> getPrograms() {
            return programs;
        }

        public void setPrograms(List<EpgResponseProgram> programs) {
            this.programs = programs;
        }

        /**
         * Needs a non-null id on this object; the programme lists match only if they hold equal
         * programmes in the same order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EpgResponseChannel that = (EpgResponseChannel) o;

            if (!id.equals(that.id)) return false;
            return programs != null ? programs.equals(that.programs) : that.programs == null;

        }

        /**
         * Hashes the id and then the programme list, null list counting as 0, so it agrees with
         * equals.
         */
        @Override
        public int hashCode() {
            int result = id.hashCode();
            result = 31 * result + (programs != null ? programs.hashCode() : 0);
            return result;
        }
    }
}
