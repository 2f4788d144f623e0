/*
 * Pairs a content id with an offline key-set id held as raw bytes and a license expiration date,
 * with setters for each and a toString for readable output.
 */
package com.selsatia.golive.data.model;

import java.util.Arrays;
import java.util.Date;

public class OfflineLicense {
    private String contentId;
    /**
     * The array is stored and returned as the same reference, so changes made to it through either
     * side show up in this object.
     */
    private byte[] offlineKeySetId;
    private Date licenseExpiration;

    public OfflineLicense() {
    }

    public OfflineLicense(String contentId, byte[] offlineKeySetId, Date licenseExpiration) {
        this.contentId = contentId;
        this.offlineKeySetId = offlineKeySetId;
        this.licenseExpiration = licenseExpiration;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public byte[] getOfflineKeySetId() {
        return offlineKeySetId;
    }

    public void setOfflineKeySetId(byte[] offlineKeySetId) {
        this.offlineKeySetId = offlineKeySetId;
    }

    public Date getLicenseExpiration() {
        return licenseExpiration;
    }

    /**
     * Takes milliseconds since the epoch, as Date's own constructor does; no setter accepts a
     * Date, so passing one directly needs the constructor.
     */
    public void setLicenseExpiration(long expirationMillis) {
        this.licenseExpiration = new Date(expirationMillis);
    }

    /**
     * Arrays.toString prints the key bytes as signed decimals in brackets, or "null" when the
     * array is null.
     */
    @Override
    public String toString() {
        return "OfflineLicense{" +
                "contentId='" + contentId + '\'' +
                ", offlineKeySetId=" + Arrays.toString(offlineKeySetId) +
                ", licenseExpiration=" + licenseExpiration +
                '}';
    }
}
