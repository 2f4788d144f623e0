/*
 * Request body Gson writes as a channelsIds array in list order; the list is kept as the same
 * reference passed in.
 */
package com.selsatia.golive.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgRequest {

    @SerializedName("channelsIds")
    private List<String> channelsIds;

    public EpgRequest(List<String> channelsIds) {
        this.channelsIds = channelsIds;
    }
}
