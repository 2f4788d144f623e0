package network;

/**
 * Device and app identity sent with requests.
 */
public interface RequestsHelper {
    /** The stable serial of this device, with the app's device prefix. */
    String serial();

    String getDeviceSerial();

    /** The client id sent to the login server: device code plus serial. */
    String clientId();

    String deviceId();

    String deviceType(boolean isTablet);

    String getDeviceType();

    String getAppVersion();

    int getAppBuild();
}
