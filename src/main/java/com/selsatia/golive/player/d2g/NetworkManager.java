/*
 * Pauses or resumes downloads on CxDownloadService whenever connectivity changes or the app's
 * Wi-Fi-only setting broadcast arrives, comparing the active network type with that setting. The
 * DownloadTracker listener callback drives registration: the broadcast receiver is registered
 * through the tracker only while it reports a download in progress, and unregistered once none is.
 * The registeredReceiver flag keeps those calls paired, so the receiver is never registered twice
 * or unregistered while absent.
 */
package com.selsatia.golive.player.d2g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.selsatia.golive.data.Settings;
import com.selsatia.golive.utils.Log;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;

/**
 * Watches the network state and pauses or resumes downloads accordingly.
 */
public class NetworkManager implements DownloadTracker.Listener {

    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * An integer constant representing the absence of network connectivity.
     */
    public static final int NETWORK_TYPE_NONE = 0;
    /**
     * An integer constant representing a Wifi connection.
     */
    public static final int NETWORK_TYPE_WIFI = 1;
    /**
     * An integer constant representing a cellular connection.
     */
    public static final int NETWORK_TYPE_CELLULAR = 2;

    private DownloadTracker downloadTracker;
    /**
     * Built once in the constructor with two actions, the system connectivity change and the app's
     * own settings-changed action, so either one makes the receiver re-evaluate.
     */
    private IntentFilter filters;
    /**
     * True exactly while networkReceiver is registered with the tracker; only registerReceiver and
     * unregisterReceiver change it.
     */
    private boolean registeredReceiver = false;
    /**
     * Passed to isD2gWifiOnly on every broadcast.
     */
    public static final boolean DEFAULT_WIFI_ONLY_STATE = true;
    /**
     * Sending a broadcast with this action triggers the same pause or resume check as a
     * connectivity change.
     */
    public static final String WIFI_SETTINGS_CHANGED_ACTION = "selsatia.wifi.SETTINGS_CHANGED";

    NetworkManager(DownloadTracker downloadTracker) {
        filters = new IntentFilter();
        this.downloadTracker = downloadTracker;
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filters.addAction(WIFI_SETTINGS_CHANGED_ACTION);
    }


    private final BroadcastReceiver networkReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    // Read fresh on every broadcast, together with the setting on the next line,
                    // so a settings change takes effect without a network change.
                    int activeNetworkType = getActiveNetworkType(context);
                    boolean isWifiOnly = Settings.getInstance(context).isD2gWifiOnly(DEFAULT_WIFI_ONLY_STATE);
                    Log.d(TAG, "#onReceive: isWifiOnly=" + isWifiOnly + "; activeNetworkType=" + activeNetworkType);
                    // Acts only when the tracker reports downloading or paused; in any other state
                    // the broadcast is ignored.
                    if (downloadTracker.isDownloading()) {
                        // Wi-Fi-only mode: moving from Wi-Fi to mobile data gives CELLULAR, which
                        // is not WIFI, so downloads pause. Losing the network gives NONE and also
                        // pauses.
                        if (isWifiOnly && activeNetworkType != NETWORK_TYPE_WIFI) {
                            Log.d(TAG, "Download status: PAUSED");
                            DownloadService.sendPauseDownloads(context, CxDownloadService.class, true);
                        }
                        // Without Wi-Fi-only, any connection is enough, so downloads pause only
                        // when there is no network at all.
                        if (!isWifiOnly && activeNetworkType == NETWORK_TYPE_NONE) {
                            Log.d(TAG, "Download status: PAUSED");
                            DownloadService.sendPauseDownloads(context, CxDownloadService.class, true);
                        }
                    } else if (downloadTracker.isPaused()){
                        // Paused downloads resume in Wi-Fi-only mode only once the active network
                        // is Wi-Fi.
                        if (isWifiOnly && activeNetworkType == NETWORK_TYPE_WIFI) {
                            Log.d(TAG, "Download status: RESUMING");
                            DownloadService.sendResumeDownloads(context, CxDownloadService.class, true);
                        }
                        // Without Wi-Fi-only, any network, including CELLULAR, resumes paused
                        // downloads.
                        if (!isWifiOnly && activeNetworkType != NETWORK_TYPE_NONE) {
                            Log.d(TAG, "Download status: RESUMING");
                            DownloadService.sendResumeDownloads(context, CxDownloadService.class, true);
                        }
                    }
                }
            };

    /**
     * Reduces the connection to one of the three NETWORK_TYPE values. From Android M it checks the
     * active network's capabilities: no capabilities gives NONE, a Wi-Fi transport gives WIFI, and
     * any other transport, for example Ethernet, is reported as CELLULAR. Before M it checks Wi-Fi
     * first, so Wi-Fi wins when both Wi-Fi and mobile are connected.
     */
    int getActiveNetworkType(Context context) {
        ConnectivityManager mgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return NETWORK_TYPE_NONE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = mgr.getNetworkCapabilities(mgr.getActiveNetwork());
            if (capabilities == null) {
                return NETWORK_TYPE_NONE;
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NETWORK_TYPE_WIFI;
            }

            return NETWORK_TYPE_CELLULAR;
        }

        NetworkInfo wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return NETWORK_TYPE_WIFI;
        }
        return mobileInfo != null && mobileInfo.isConnected()
                ? NETWORK_TYPE_CELLULAR
                : NETWORK_TYPE_NONE;
    }


    /**
     * Ignores the download passed in and asks the tracker whether anything is in progress, so the
     * receiver stays registered while any download is in progress.
     */
    @Override
    public void onDownloadsChanged(Download download) {
        if (downloadTracker.isDownloadInProgress()) {
            if (!registeredReceiver) {
                registerReceiver();
            }
        } else {
            if (registeredReceiver) {
                unregisterReceiver();
            }
        }

    }

    private void registerReceiver() {
        Log.d(TAG, "registerReceiver");
        downloadTracker.registerReceiver(networkReceiver, filters);
        registeredReceiver = true;
    }

    private void unregisterReceiver() {
        Log.d(TAG, "unregisterReceiver");
        downloadTracker.unregisterReceiver(networkReceiver);
        registeredReceiver = false;
    }
}
