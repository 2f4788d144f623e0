package com.selsatia.client.integrationlayer.api;

/**
 * Supplies the pre-authorization token sent with every DRM key request.
 */
public interface DrmTokenAcquirer {
    DrmToken acquireAuthenticationToken(String deviceId, String contentId, String contentType);
}
