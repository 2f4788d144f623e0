/*
 * Turns an OSDData error into a dialog. Non-blank labels are first sent to analytics; then upsell
 * errors get an asset dialog and all others a message dialog. Before either dialog appears, the
 * host callback receives the translated label. The dialog buttons later report back through the
 * same callback to close, dismiss, redirect or fall back.
 */
package app.player.controls

import android.app.Activity
import androidx.fragment.app.Fragment
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di.core.DialogUtils
import app.di3.Translator
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.webpage.WebPageActivity
import util.getScreenLabel
import util.isLandscape

/**
 * Presents error OSDs for the player UI on top of the Activity.
 * Handles various error scenarios including upsell errors and player errors with dialog creation,
 * analytics tracking, and navigation.
 */
class ErrorOsdPresenter(
    private val activity: Activity,
    private val translator: Translator,
    private val callback: ErrorOsdCallback,
) {

    /**
     * Implemented by the host, which decides what closing, dismissing, redirecting or falling back
     * actually does.
     */
    interface ErrorOsdCallback {
        fun onErrorShown(translatedLabel: String, errorOSD: OSDData)
        fun onDismiss()
        fun onCloseActivity()
        fun canPurchase(): Boolean
        fun redirectToFragment(fragment: Fragment)
        fun onFallback()
    }

    fun show(errorOSD: OSDData) {
        // A blank label skips analytics, the dialog and every callback.
        if (errorOSD.label.isBlank()) return
        analytics.trackPageError(activity.getScreenLabel(), errorOSD.errorCode, errorOSD.label)
        showError(errorOSD)
    }

    /**
     * Both are getters, so orientation and the tracker are read anew on each access.
     */
    private val isLandscape get() = activity.isLandscape
    private val analytics: AnalyticsTracker get() = AppComponentProvider.getAnalyticsTracker()

    /**
     * For example, with withErrorCodeDisplay true and errorCode null, the code passed is "999";
     * with withErrorCodeDisplay false, no code is passed.
     */
    private val OSDData.errorMessage: String
        get() = translator.translateWithErrorCode(label, if (withErrorCodeDisplay) errorCode ?: "999" else null, labelParams)

    private fun OSDData.navigateOnDismiss() {
        fragmentToRedirect?.let { redirectToFragment ->
            callback.redirectToFragment(redirectToFragment)
        } ?: callback.onFallback()
    }

    private fun createUrlAction(purchaseUrl: String?): () -> Unit {
        // The lambda runs on button click: with a URL it closes the activity before opening the
        // web page; without one it falls back.
        return {
            purchaseUrl?.let { url ->
                callback.onCloseActivity()
                WebPageActivity.start(activity, url)
            } ?: callback.onFallback()
        }
    }

    private fun showError(errorOSD: OSDData) {
        // Only the presence of upsellParams selects the dialog kind.
        if (errorOSD.upsellParams != null) {
            showUpsellError(errorOSD, isLandscape)
        } else {
            showPlayerError(errorOSD)
        }
    }

    private fun showUpsellError(errorOSD: OSDData, isLandscape: Boolean) {
        callback.onErrorShown(translator.translate(errorOSD.label), errorOSD)

        // Unlike errorMessage, the subtitle passes errorCode as is, without the
        // withErrorCodeDisplay check or the "999" default; the primary button appears only when
        // isButtonRequired is true.
        DialogUtils.showAssetDialog(
            ctx = activity,
            title = errorOSD.title?.let { translator.translate(it) },
            subtitle = translator.translateWithErrorCode(errorOSD.label, errorOSD.errorCode, errorOSD.labelParams),
            primaryButton = if (errorOSD.upsellParams?.isButtonRequired == true) translator.translate("sg.ui.action.getnow") else null,
            secondaryButton = translator.translate("sg.ui.action.close"),
            assetImage = errorOSD.upsellParams?.images?.getImageAndPickQuality(),
            isLandscape = isLandscape,
            primaryButtonListener = createUrlAction(errorOSD.upsellParams?.url),
            closeListener = { callback.onCloseActivity() }
        )
    }

    private fun showPlayerError(errorOSD: OSDData) {
        callback.onErrorShown(translator.translate(errorOSD.label), errorOSD)

        DialogUtils.showMessageDialog(
            activity = activity,
            message = errorOSD.errorMessage,
            title = errorOSD.title?.let { translator.translate(it) } ?: translator.translate("sg.ui.error.player"),
            secondButtonKey = with(errorOSD) {
                // The purchase label needs both products and host approval. Otherwise the fragment
                // label is used, or null if there is none. Either label triggers
                // navigateOnDismiss.
                when {
                    hasProducts && callback.canPurchase() -> translator.translate("sg.ui.action.purchase")
                    else -> fragmentButtonLabel?.let { translator.translate(it) }
                }
            },
            secondButtonCallback = { errorOSD.navigateOnDismiss() },
            onOk = {
                if (errorOSD.closeActivity) {
                    callback.onCloseActivity()
                } else {
                    callback.onDismiss()
                }
            }
        )
    }
}
