/*
 * Runs SMS login in two steps: first a phone number, either typed by the user or fetched as an
 * msisdn token from the secret repository, is sent to the LoginRepository to obtain a pairing id
 * that the view displays; then submitSmsChallenge sends that id with the received code, and the
 * result goes to a LoginResultHandler that calls back into isInvalidGrant. Each request turns the
 * activity's progress indicator on and the callbacks turn it off. All subscriptions are gathered
 * in one CompositeDisposable that onDestroy cancels together.
 */
package app.login.sms;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.norvator.tv.norvator.model.login.PairHash;
import app.norvator.tv.norvator.model.sms.SmsChallengeData;

import app.di3.AppComponent;

import app.lifecycle.EndBoundBase;

import app.login.view.LoginResultHandler;
import app.login.view.LoginView;

import app.stopmarker.LoginRepository;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Maybe;

/**
 * Presenter for SMS login.
 */
public class SmsLoginPresenter extends EndBoundBase implements SmsLoginContract {
    private static final String TAG = "SMS - SmsLoginPresenter";
    private LoginRepository paringTransaction;
    private SmsLoginView view;
    private LoginResultHandler baseLoginChallengeHandler;
    private LoginView activityActions;

    /**
     * Holds the subscriptions started by the request methods so that onDestroy can cancel all of
     * them at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * @param appComponent      {@link AppComponent}
     * @param paringTransaction login repository.
     * @param view              sms login view.
     * @param activityActions   login actions of the hosting activity.
     */
    public SmsLoginPresenter(AppComponent appComponent, Maybe<Boolean> endedSubject,
            LoginRepository paringTransaction, SmsLoginView view, LoginView activityActions) {
        super(appComponent, endedSubject);
        this.view = view;
        this.paringTransaction = paringTransaction;
        this.activityActions = activityActions;
        // Must run after activityActions is assigned, because the handler is built with that
        // reference.
        initHandler();
    }

    // Emits the detected msisdn while the view is active, otherwise an empty string.
    private Maybe<String> fetchMsisdn() {
        // When the view is inactive, an empty string is emitted instead, which onMsisdnReceived
        // turns into a generic error.
        return view.isViewActive() ?
                getDp().getSecretRepository().getMsisdnTokenObservable().compose(this::takeUntilEnd) :
                Maybe.just("");
    }

    private void initHandler() {
        baseLoginChallengeHandler = new LoginResultHandler(getDp().getAppPreferences(), activityActions, this::isInvalidGrant);
    }

    private void onMsisdnError(String msisdn) {
        view.showError(msisdn);
        activityActions.setProgressVisible(false);
    }

    /**
     * Handed to LoginResultHandler as a callback: it returns true after showing the error only
     * when the error code equals "invalid_grant", and false otherwise; getError() is assumed
     * non-null because equals is called on it.
     */
    private Boolean isInvalidGrant(PairHash errorOutput) {
        if (errorOutput.getError().equals("invalid_grant")) {
            activityActions.showError();
            return true;
        }
        return false;
    }

    private void handleChallenge(PairHash response) {
        baseLoginChallengeHandler.handleResult(response, 0);
    }

    private void onMsisdnReceived(String msisdn) {
        // TextUtils.isEmpty covers both null and "", so either one shows the generic error instead
        // of pairing.
        if (TextUtils.isEmpty(msisdn)) {
            activityActions.showError();
        } else {
            pairWithMsisdn(msisdn);
        }
        // Progress is hidden here even when pairing has just started; onPairingResult hides it
        // again when the pairing answer arrives.
        activityActions.setProgressVisible(false);
    }

    private void onMsisdnFailure(Throwable e) {
        e.printStackTrace();
        Log.d(TAG, "error in getting msisdn");
        activityActions.showError();
        activityActions.setProgressVisible(false);
    }

    private void onPairingResult(PairHash response) {
        activityActions.setProgressVisible(false);
        // A response with a null or empty id counts as a failed pairing.
        if (TextUtils.isEmpty(response.getId())) {
            activityActions.showError();
        } else {
            view.showPairingId(response.getId());
        }
    }

    private void pairWithMsisdn(String msisdn) {
        // The activity's tablet flag is sent with the number, and the request is cut off through
        // takeUntilEnd.
        compositeDisposable.add(paringTransaction.loginWithMsisdnToken(msisdn, activityActions.isTablet())
                .compose(this::takeUntilEnd)
                .subscribe(this::onPairingResult, this::onMsisdnFailure));
    }

    @Override
    public void requestMsisdn() {
        activityActions.setProgressVisible(true);
        compositeDisposable.add(fetchMsisdn()
                .subscribe(this::onMsisdnError, Throwable::printStackTrace));
    }

    @Override
    public void submitPhone(@Nullable String phone) {
        activityActions.setProgressVisible(true);
        // Blank input falls back to the detected msisdn; otherwise the typed digits get a leading
        // "0", e.g. "5551234" is sent as "05551234".
        if (TextUtils.isEmpty(phone)) {
            compositeDisposable.add(fetchMsisdn()
                    .subscribe(this::onMsisdnReceived, this::onMsisdnFailure));
        } else {
            pairWithMsisdn("0" + phone);
        }
    }

    @Override
    public void submitSmsChallenge(String pairingId, String challenge) {
        activityActions.setProgressVisible(true);
        // Errors reuse onMsisdnFailure, which shows the generic error and hides progress; a
        // success is delegated to the handler built in initHandler.
        compositeDisposable.add(paringTransaction.loginWithSmsChallenge(new SmsChallengeData(pairingId, challenge), activityActions.isTablet())
                .subscribe(this::handleChallenge, this::onMsisdnFailure));
    }

    @Override
    public void onDestroy() {
        // A disposed CompositeDisposable stays disposed, so any subscription added later is
        // disposed immediately.
        compositeDisposable.dispose();
    }
}
