package com.selsatia.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens the backend (BAS) issues at login; stored as JSON by SecureStorage.
 */
public class BasToken {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
}
