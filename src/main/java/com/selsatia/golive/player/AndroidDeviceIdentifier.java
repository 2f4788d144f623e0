package com.selsatia.golive.player;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the backend and the DRM server.
 */
public final class AndroidDeviceIdentifier {

    private AndroidDeviceIdentifier() {}

    /** The device's ANDROID_ID (stable per device, app signing key and user). */
    public static String getUniqueDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
