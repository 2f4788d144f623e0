package com.selsatia.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * DVR window of a start-over channel: constant size, or growing from the program start.
 * NONE for channels that are not start-over.
 */
public enum StartoverBehavior {
    @SerializedName(value = "none", alternate = {"NONE"})
    NONE,
    @SerializedName(value = "constant", alternate = {"CONSTANT"})
    CONSTANT,
    @SerializedName(value = "increasing", alternate = {"INCREASING"})
    INCREASING
}
