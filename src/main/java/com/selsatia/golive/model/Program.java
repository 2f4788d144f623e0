/*
 * Models one scheduled show with its DASH URL and a start/stop window, and derives elapsed time,
 * on-air status and duration from that window. The field initializers, the setters and
 * fixNullFields all make start and stop fall back to the epoch (defaultDate), so the time methods
 * dereference them without checks. Fields filled without the setters must go through fixNullFields
 * before those methods run.
 */
package com.selsatia.golive.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a TV show.
 */
public class Program implements Serializable {

    /**
     * A per-instance epoch Date used as the fallback for start and stop; it is also included in
     * equals and hashCode.
     */
    private final Date defaultDate = new Date(0);

    @Expose
    private String id;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    @SerializedName("dash")
    private String dashUrl;

    @Expose
    private Date start = defaultDate;

    @Expose
    private Date stop = defaultDate;

    public Program() {
        title = "";
        dashUrl = "";
    }

    /**
     * Copies another program, cloning start and stop so the copy shares no mutable Date with the
     * source; the source's dates must be non-null. Given null, title and dashUrl stay null, unlike
     * with the no-arg constructor, while start and stop keep the epoch default from the
     * initializers.
     */
    public Program(Program program) {
        if (program != null) {
            this.id = program.id;
            this.title = program.title;
            this.description = program.description;
            this.dashUrl = program.dashUrl;
            this.start = (Date) program.start.clone();
            this.stop = (Date) program.stop.clone();
        }
    }

    /**
     * Restores the epoch default when start or stop was set to null without the setters, for
     * example by reflective deserialization.
     */
    public void fixNullFields() {
        if (start == null) {
            start = defaultDate;
        }

        if (stop == null) {
            stop = defaultDate;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return - a show title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return - time when the show will end
     */
    public Date getStop() {
        return stop;
    }

    public void setStop(Date stop) {
        if (stop == null) {
            stop = defaultDate;
        }
        this.stop = stop;
    }

    /**
     * @return - time when the show started to broadcast
     */
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        if (start == null) {
            start = defaultDate;
        }
        this.start = start;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDashUrl() {
        return dashUrl;
    }

    public void setDashUrl(String dashUrl) {
        this.dashUrl = dashUrl;
    }

    /**
     * Returns the time elapsed since start, clamped to 0 before start. For example, with start
     * 10000 and currentTime 25500 it gives 15500, or 15 in seconds; with currentTime 5000 it gives
     * 0.
     */
    public long getPastTime(long currentTime, boolean isSeconds) {
        long differenceTime = currentTime - start.getTime();
        if (differenceTime < 0) {
            return 0;
        }
        return (isSeconds) ? differenceTime / 1000 : differenceTime;
    }

    /**
     * Defines whether the show is on air at the given time.
     *
     * @param currentTime - time which have to be checked.
     */
    public boolean isShowInTime(long currentTime) {
        // All three times are truncated to whole seconds, so start is inclusive and stop exclusive
        // at second granularity. With stop 20000 ms, a currentTime of 19999 ms becomes 19 < 20 and
        // still counts as on air.
        currentTime /= 1000;

        long startTime = start.getTime() / 1000;
        long stopTime = stop.getTime() / 1000;

        return stopTime > currentTime && startTime <= currentTime;
    }

    /**
     * @param isSeconds true - seconds, false - mills
     * @return program duration
     */
    public long getDuration(boolean isSeconds) {
        // Computes stop minus start; in seconds the division truncates, so 90500 ms gives 90. With
        // both dates at the epoch default it is 0, and it is negative if stop precedes start.
        return (isSeconds) ?
                (stop.getTime() - start.getTime()) / 1000 :
                stop.getTime() - start.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Program program = (Program) o;

        if (defaultDate != null ? !defaultDate.equals(program.defaultDate) : program.defaultDate != null)
            return false;
        if (id != null ? !id.equals(program.id) : program.id != null) return false;
        if (title != null ? !title.equals(program.title) : program.title != null) return false;
        if (description != null ? !description.equals(program.description) : program.description != null)
            return false;
        if (dashUrl != null ? !dashUrl.equals(program.dashUrl) : program.dashUrl != null)
            return false;
        // start and stop are compared without null checks, relying on the epoch fallback.
        if (!start.equals(program.start)) return false;
        return stop.equals(program.stop);

    }

    @Override
    public int hashCode() {
        int result = defaultDate != null ? defaultDate.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (dashUrl != null ? dashUrl.hashCode() : 0);
        result = 31 * result + start.hashCode();
        result = 31 * result + stop.hashCode();
        return result;
    }
}
