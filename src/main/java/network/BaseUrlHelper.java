package network;

/**
 * Holds the base URL of the login server (SAPI) or, for the TV API, its scheme and host. The
 * value lives in its own preference file, so it survives restarts.
 */
public interface BaseUrlHelper {
    String getBaseUrl();

    void setBaseUrl(String url);
}
