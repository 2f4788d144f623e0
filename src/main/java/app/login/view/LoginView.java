/*
 * Screen callbacks for login: progress, errors, finishing with or without a pair hash, and a
 * tablet check.
 */
package app.login.view;

import app.norvator.tv.norvator.model.login.PairHash;

public interface LoginView {
    void setProgressVisible(boolean visible);

    void finishWithSuccess();

    void finishWithPairHash(PairHash pairHash);

    boolean isTablet();

    void showError();
}
