/*
 * Gson model of the enabledFeatures JSON object, telling whether live TV and VOD are switched on
 * and whether VOD allows offline use.
 */
package com.selsatia.golive.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppFeatures {

    @SerializedName("enabledFeatures")
    public AppFeatures.List list;

    /**
     * Inside this class the nested List hides java.util.List; live and vod stay null when their
     * JSON keys are absent.
     */
    public static class List implements Serializable {

        @SerializedName("LIVE")
        public Live live;

        @SerializedName("VOD")
        public Vod vod;

        public static class Live implements Serializable {
            @SerializedName("enabled")
            public boolean enabled;
        }

        /**
         * Both flags read false when the JSON omits them, since Gson leaves primitive fields at
         * their default.
         */
        public static class Vod implements Serializable {
            @SerializedName("enabled")
            public boolean enabled;

            @SerializedName("offline")
            public boolean offline;
        }
    }
}
