/*
 * Serializable Gson model of one EPG event: id, description, preview and DASH URLs, a cdn value
 * and an availability time, set once through the constructor and only read afterwards.
 */
package com.selsatia.golive.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class EpgEventResponse implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("description")
    private String description;

    @SerializedName("previewUrl")
    private String previewUrl;

    /**
     * The JSON key dash maps to the field dashUrl.
     */
    @SerializedName("dash")
    private String dashUrl;

    @SerializedName("cdn")
    private String cdn;

    /**
     * Not part of equals or hashCode, so two events that differ only in this time count as equal.
     */
    @SerializedName("availabilityTime")
    private Date availabilityTime;

    public EpgEventResponse(String id, String description, String previewUrl, String dashUrl, String cdn, Date availabilityTime) {
        this.id = id;
        this.description = description;
        this.previewUrl = previewUrl;
        this.dashUrl = dashUrl;
        this.cdn = cdn;
        this.availabilityTime = availabilityTime;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDashUrl() {
        return dashUrl;
    }

    public String getCdn() {
        return cdn;
    }

    public Date getAvailabilityTime() {
        return availabilityTime;
    }

    /**
     * Compares id, description, previewUrl, dashUrl and cdn null-safely: two nulls match, a null
     * against a value does not; the exact class check means a subclass instance never equals a
     * base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EpgEventResponse that = (EpgEventResponse) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (previewUrl != null ? !previewUrl.equals(that.previewUrl) : that.previewUrl != null)
            return false;
        if (dashUrl != null ? !dashUrl.equals(that.dashUrl) : that.dashUrl != null) return false;
        return cdn != null ? cdn.equals(that.cdn) : that.cdn == null;
    }

    /**
     * Uses the same five fields as equals with the multiply-by-31 scheme, null counting as 0, so
     * equal events hash alike; with only id set, hash h, the result is h·31^4 in int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (previewUrl != null ? previewUrl.hashCode() : 0);
        result = 31 * result + (dashUrl != null ? dashUrl.hashCode() : 0);
        result = 31 * result + (cdn != null ? cdn.hashCode() : 0);
        return result;
    }
}
