/*
 * Holds a channel id and logo URL filled by reflection; getLogoUrl returns the field named logo,
 * which is the JSON key under default Gson naming.
 */
package com.selsatia.golive.data.model;

public class NonEntitledChannelResponse {
    private String id;
    private String logo;

    public String getId() {
        return id;
    }

    public String getLogoUrl() {
        return logo;
    }
}
