/*
 * Loads a package's service plans, filters them with asset label rules and replays the latest
 * filtered list to collectors through plans. Payment SDK setup, purchases and payment events are
 * passed to the payment manager. Consent flags, the billing flag and the legal link texts come
 * from app preferences. Coroutine work runs in viewModelScope, so it ends when the ViewModel is
 * cleared.
 */
package app.session2

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.di.translation.AssetLabelsProvider
import helpers.filterPlans
import app.helpers.takeFirst
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import payment.BasePaymentManager
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.di3.Translator
import java.lang.ref.WeakReference
import java.util.Locale

class PackagesViewModel(
    private val sharedPrefs: AppPreferences,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val paymentManager: BasePaymentManager,
    private val provisionRepository: ProvisionRepository,
    val translator: Translator,
    val preferredLocale: StateFlow<Locale>
) : ViewModel() {

    /**
     * replay = 1 keeps only the latest filtered list, so a screen that starts collecting after
     * loadPlans has emitted still receives it.
     */
    private val _plans = MutableSharedFlow<List<ServicePlan>>(replay = 1)
    val plans: Flow<List<ServicePlan>> = _plans

    fun initPaymentSdk(context: Context) {
        viewModelScope.launch { paymentManager.initSdk(context) }
    }

    val languageCode: String
        get() = sharedPrefs.languageCode

    fun loadPlans(packageModel: PackagesModel) {
        viewModelScope.launch {
            // When the package has no service plans, the coroutine returns without emitting, so
            // plans keeps whatever it last held, or nothing.
            val servicePlans = packageModel.packageData.servicePlans
                ?: return@launch
            // The labels rules are fetched before filtering, so the emission waits until they
            // arrive.
            val assetLabelsRules = assetLabelsProvider.labelsRules().takeFirst()
            _plans.emit(servicePlans.filterPlans(assetLabelsRules))
        }
    }

    suspend fun getProvision(): Provision = provisionRepository.fetch()

    fun getPaymentState() = paymentManager.events()

    /**
     * Billing is enabled by the email-verified preference alone.
     */
    val isBillingEnabled: Boolean
        get() = sharedPrefs.isEmailVerified()

    /**
     * Acceptance is judged only by whether the key exists, not by its stored value; the same holds
     * for the in-app terms flag below.
     */
    val isPrivacyAccepted: Boolean
        get() = sharedPrefs.hasKey("privacy")

    val isIapTncAccepted
        get() = sharedPrefs.hasKey("iapTnc")

    /**
     * Both legal texts are looked up with the same key that the matching acceptance flag checks.
     */
    suspend fun getIapTncText(): String? {
        return sharedPrefs.getOperatorWebLink(translator, "iapTnc")
    }

    suspend fun getPrivacyText(): String? {
        return sharedPrefs.getOperatorWebLink(translator, "privacy")
    }

    /**
     * The activity is held weakly, and the purchase runs in viewModelScope, so it is cancelled if
     * the ViewModel is cleared.
     */
    fun purchasePlan(activity: WeakReference<Activity>, plan: ServicePlan) {
        viewModelScope.launch {
            paymentManager.purchase(activity, plan)
        }
    }

}
