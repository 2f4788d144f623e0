package com.selsatia.client.integrationlayer.api;

import java.util.Date;

/**
 * A DRM pre-authorization token and the expiration of the license it grants.
 */
public class DrmToken {
    private final String token;
    private final Date licenseExpiration;

    public DrmToken(String token, Date licenseExpiration) {
        this.token = token;
        this.licenseExpiration = licenseExpiration;
    }

    public String getToken() {
        return token;
    }

    public Date getLicenseExpiration() {
        return licenseExpiration;
    }
}
