/*
 * Builds rent models for assets from the user's entitlements and runs the rent dialog flow.
 * showRentDialog suspends until the dialog resumes the continuation it is given. When the user
 * confirms, the shared callback resets the entitlements repository and launches startRent on the
 * injected scope. startRent sends the rent request through the TV API service, and
 * handleRentResult turns its result into dialog states. Server errors are also sent to analytics
 * and the message queue. refreshRentModel re-reads entitlements to update a model that already
 * exists.
 */
package app.deals

import android.app.Dialog
import android.content.Context

import app.stopmarker.TvApiService
import app.di3.PermissionManager
import app.di3.Translator
import app.di3.toLocalizedMessage
import features.AppConfigProvider
import app.di.core.AppComponentProvider
import app.di.core.DialogUtils
import app.di.core.dismissOnCancel
import app.core.EntitlementsRepository
import app.messagequeue.MessageQueueClient
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ds.isEpisode
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.entitlements.isRentable
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.model.vod.RentType

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class RentInteractor(
    private val translator: Translator,
    private val permissionManager: PermissionManager,
    private val transaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val entitlementsController: EntitlementsRepository,
    private val flavorConstants: AppConfigProvider,
    private val scope: CoroutineScope,
    private val featureRenting: Boolean,
    private val sharedPrefs: AppPreferences
) {

    /**
     * The dialog calls this when the user confirms a deal. onReset runs right away, before the
     * rent request, which runs later in a coroutine on the injected scope.
     */
    private val callback = RentDialog.RentDialogCallback { rentDialog, rentModel, deal, pin, voucherCode ->
        refreshEntitlements()
        scope.launch { rentDialog.startRent(rentModel, deal, pin, voucherCode) }

        // Without this line the lambda's last expression would be the Job returned by launch.
        Unit
    }

    /**
     * A getter, so the tracker is fetched from the provider again on each use.
     */
    private val tracker get() = AppComponentProvider.getAnalyticsTracker()

    private fun refreshEntitlements() {
        entitlementsController.onReset()
    }

    /**
     * A result that is none of the three checked types updates nothing in the dialog.
     */
    private suspend fun RentDialog.handleRentResult(result: Result<RentResponse>) {
        if (result is SuccessResult<*>) {
            showSuccess(result.data as RentResponse)
        } else if (result is ErrorResult) {
            result.throwable.printStackTrace()
            showFailure(translator.translate("sg.ui.error.something.wrong"))
        } else if (result is NorvatorErrorResult) {
            // tvapiDebugMode is passed as the second argument of toLocalizedMessage.
            val isDownloadsEnabled = sharedPrefs.tvapiDebugMode
            val message = result.error.toLocalizedMessage(translator, isDownloadsEnabled)
            showRentError(result)
            showFailure(message)
        }
    }

    private suspend fun RentDialog.startRent(rentModel: RentModel, deal: AssetDeal, pin: String, voucherCode: String?) {
        tracker.trackTitleViewed(rentModel.assetTitle)
        // A missing price is sent as 0, and a missing deal name is sent as a single space.
        RentParameters(pin, deal.price ?: 0, voucherCode).let { parameters ->

            val result = transaction.rentMovie(
                    rentModel.assetId,
                    deal.name ?: " ",
                    parameters
            )
            handleRentResult(result)
        }
    }

    private fun showRentError(result: NorvatorErrorResult<*>) {
        tracker.trackPageError("details_page", result.error.userCode, result.error.message)
        messageQueue.sendError(
            code = result.error.userCode,
            message = result.error.message,
            title = result.error.label?.let { translator.translate(it) },
            context = MessageQueryContext.API,
            errorLevel = result.error.errorLevel
        )
    }

    suspend fun getUserEntitlements(): UserEntitlements? = entitlementsController.awaitEntitlements()

    suspend fun buildRentModel(shortAsset: ShortAsset): RentModel {
        val entitlements = getUserEntitlements()
        val availability = entitlements?.getAssetAvailability(shortAsset.id)
        // Comparing with true means null entitlements count as not entitled.
        val isEntitled = entitlements?.isEntitledToPlay(shortAsset) == true
        // All four conditions must hold, so an entitled user or a turned-off renting feature makes
        // the asset not rentable.
        val canBeRented = !isEntitled && shortAsset.deals.isRentable() && featureRenting && permissionManager.isGranted()
        return RentModel(
            assetId = shortAsset.id,
            assetTitle = shortAsset.title,
            assetOwner = (shortAsset as? VodAsset)?.assetOwner,
            isEpisode = shortAsset.isEpisode(),
            rentType = RentType.SINGLE,
            isEntitled = isEntitled,
            entitlement = availability,
            offers = entitlements?.offers,
            rentDeals = shortAsset.deals?.filterTo(mutableListOf()) {
                // Deals without a name or a price are dropped. A null deals list gives null
                // rentDeals.
                it.name != null && it.price != null
            },
            isRentable = canBeRented,
            activationPeriod = (shortAsset as? ShortVod)?.activationPeriod?.toLong()?.let { TimeUnit.SECONDS.toDays(it) } ?: 0,
            rentalPeriod = (shortAsset as? ShortVod)?.rentalPeriod?.toLong()?.let { TimeUnit.SECONDS.toHours(it) } ?: 0
        )
    }

    suspend fun showRentDialog(context: Context, rentModel: RentModel): RentOutcome {

        return when {
            // If permission is missing, EmptyDealItem is returned and no dialog is shown.
            permissionManager.isGranted().not() -> EmptyDealItem
            featureRenting -> {
                // The dialog and dismissOnCancel both get the continuation, and this call returns
                // whatever RentOutcome the dialog resumes it with.
                suspendCancellableCoroutine { cont ->
                    RentDialog(rentModel, context, translator, flavorConstants.getAppsFlyerKey(), callback, cont).dismissOnCancel(cont).show()
                }
            }
            else -> {
                // The factory may return null, and then nothing is shown, but EmptyDealItem is
                // still returned.
                DialogUtils.createRentingNotAllowedDialog(context)?.also(Dialog::show)
                EmptyDealItem
            }

        }
    }

    suspend fun refreshRentModel(rentModel: RentModel): RentModel {
        val entitlements = getUserEntitlements()
        val availability = entitlements?.getAssetAvailability(rentModel.assetId)
        // Only the entitlement and the offers are replaced from the fresh entitlements. The asset
        // fields come from the model that was passed in.
        return rentModel.updateEntitlement(availability, entitlements?.offers)
    }
}
