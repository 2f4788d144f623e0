/*
 * Pairs a thumbnail URL with the time it belongs to, orders thumbnails by that time with null
 * times first, and compares them for equality by both time and URL.
 */
package com.selsatia.golive.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Thumb implements Comparable {

    @SerializedName("time")
    private Date time;

    @SerializedName("url")
    public final String url;

    public Thumb(Date time, String url) {
        this.time = time;
        this.url = url;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public int compareTo(Object another) {
        // Any non-Thumb argument, null included, makes this thumb sort after it.
        if (!(another instanceof Thumb)) {
            return 1;
        }

        // Null times sort first, and two null times compare as equal.
        if (this.time == null) {
            return ((Thumb) another).time == null ? 0 : -1;
        }

        Thumb otherThumb = (Thumb) another;
        if (otherThumb.time == null) {
            return 1;
        }

        // The ordering ignores url, so two thumbs with the same time and different URLs compare as
        // 0 even though equals returns false.
        return this.time.compareTo(otherThumb.time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Thumb)) return false;

        Thumb thumb = (Thumb) o;

        if (time != null ? !time.equals(thumb.time) : thumb.time != null) return false;
        return !(url != null ? !url.equals(thumb.url) : thumb.url != null);

    }

    @Override
    public int hashCode() {
        int result = time != null ? time.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
