/*
 * Routes a finished login's PairHash. With no error, it saves the hash and port to preferences and
 * the view finishes successfully. With an error, the mapper gets the first chance to handle it,
 * and the hash is returned through the view only when the mapper returns false.
 */
package app.login.view;

import app.di.module.AppPreferences;
import app.norvator.tv.norvator.model.login.PairHash;
import dateformat.DateFormatUtils;
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper;
import java.util.Objects;

public class LoginResultHandler {
    private LoginView view;
    private AppPreferences sharedPrefs;
    private Mapper<PairHash, Boolean> tryToHandleInsideSpecificActivity;

    public LoginResultHandler(AppPreferences sharedPrefs, LoginView view, Mapper<PairHash, Boolean> tryToHandleInsideSpecificActivity) {
        this.view = view;
        this.sharedPrefs = sharedPrefs;
        this.tryToHandleInsideSpecificActivity = tryToHandleInsideSpecificActivity;
    }

    public void handleResult(PairHash pairHash, int reversePortNumber) {
        if (DateFormatUtils.isEmpty(pairHash.getError())) {
            // Another account's sign-in starts with no profile chosen ("-1"), as after a sign-out.
            if (!Objects.equals(pairHash.getId(), sharedPrefs.getPairId())) sharedPrefs.setMemberId("-1");
            sharedPrefs.savePairHash(pairHash, reversePortNumber);
            view.finishWithSuccess();
        } else if (!tryToHandleInsideSpecificActivity.map(pairHash)) {
            view.finishWithPairHash(pairHash);
        }
    }
}
