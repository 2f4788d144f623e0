package app.login.sms;

/**
 * Interface for SMS Login View.
 */
public interface SmsLoginView {
    /**
     * @param id pairing id.
     */
    void showPairingId(String id);

    void showError(String message);

    /**
     * The presenter checks this before fetching the msisdn and uses an empty string when it is
     * false.
     */
    boolean isViewActive();
}
