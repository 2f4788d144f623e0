package com.selsatia.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a channel is played: plain live, catch-up of a past program, or live with start-over.
 */
public enum LiveMode {
    @SerializedName(value = "basic", alternate = {"BASIC"})
    BASIC,
    @SerializedName(value = "catchup", alternate = {"CATCHUP"})
    CATCHUP,
    @SerializedName(value = "startover", alternate = {"STARTOVER"})
    STARTOVER
}
