/*
 * Presenter operations for phone-number login by SMS challenge, plus teardown.
 */
package app.login.sms;

public interface SmsLoginContract {

    void requestMsisdn();

    void submitPhone(String phone);

    void submitSmsChallenge(String challengeId, String code);

    void onDestroy();
}
