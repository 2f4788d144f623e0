/*
 * Base for login screens that closes the hosting Activity with RESULT_OK, either without data or
 * with the pair hash attached. It reads a boolean resource to report tablet layout. Subclasses
 * supply progress display and error showing.
 */
package app.login.view;

import android.app.Activity;
import android.content.Intent;
import app.di.module.ThemeColors;
import app.norvator.tv.norvator.model.login.PairHash;

public abstract class BaseLoginView implements LoginView {
    private Activity activity;

    protected BaseLoginView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void finishWithSuccess() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void finishWithPairHash(PairHash pairHash) {
        setProgressVisible(false);

        Intent data = new Intent();
        // The receiving side must read the result Intent with this exact key.
        data.putExtra("pairHashExtra", pairHash);

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public boolean isTablet() {
        return activity.getResources().getBoolean(ThemeColors.themeColorRes);
    }
}
