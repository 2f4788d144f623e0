/*
 * Shows the consent dialog, applies the user's choice to the base controller, may offer the
 * email-poll dialog, and always saves the result code last.
 */
package app.norvator.tv.norvator.tvapi

import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.di.core.ConsentResult
import app.di.core.DialogUtils

suspend fun GdprConsentCoroutine(activity: TVApiMainActivity) {
    val result = DialogUtils.showConsentDialog(activity)
    val accepted = result is ConsentResult.Allow
    when (result) {
        is ConsentResult.Allow -> activity.baseController.onConsentAccepted()
        is ConsentResult.Disallow -> activity.baseController.onConsentDeclined()
        is ConsentResult.Configure -> {
            // Configure opens the configuration screen for a result rather than calling a
            // controller callback.
            activity.startActivityForResult(
                GdprConfigureActivity.createIntent(
                    activity,
                    GdprConfigureActivity.Source.POPUP
                ),
                2
            )
        }
    }
    // Disallow skips the email poll, which also needs the feature enabled and a non-empty URL.
    if ((accepted || result == ConsentResult.Configure) && activity.baseController.isEmailpollEnabled) {
        val email = activity.baseController.emailpoolUrl
        if (email.isNotEmpty()) {
            DialogUtils.showEmailPollingDialog(activity, email)
        }
    }
    activity.baseController.saveConsentResult(result.toCode())
}
