/*
 * Holds the state of the package offer screen: the chosen PackagesModel, the bouquet's channel
 * list as a flow, and the payment manager's event flow. setPackage stores the model and loads the
 * channels, while init starts the payment SDK and purchase hands a plan to the payment manager.
 * Each of these runs in its own viewModelScope coroutine, so none of these calls waits for the
 * work to finish.
 */
package app.bouquets

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.BouquetController
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import payment.BasePaymentManager

/**
 * The package offer page: the package shown, all channels of the bouquet, and buying one of the
 * package's plans (signed-in users only).
 */
class PackageOfferViewModel(
    private val bouquetController: BouquetController,
    private val sharedPrefs: AppPreferences,
    private val paymentManager: BasePaymentManager,
    private val provisionRepository: ProvisionRepository,
) : ViewModel() {

    /**
     * Starts as null, so collectors can tell "not loaded yet" from a loaded empty list.
     */
    private val _channels = MutableStateFlow<List<ShortChannel>?>(null)
    val channels: Flow<List<ShortChannel>?> = _channels

    val contentState: Flow<BasePaymentManager.ContentEvent?> = paymentManager.events()

    private var packagesModel: PackagesModel? = null

    fun setPackage(packagesModel: PackagesModel) {
        this.packagesModel = packagesModel
        viewModelScope.launch {
            // Keeps each bouquet entry's channelAsset. A later setPackage launches another load,
            // and whichever load finishes last sets the value.
            _channels.value = bouquetController.loadBouquetChannels().map { it.channelAsset }
        }
    }

    fun init(application: Application) {
        viewModelScope.launch { paymentManager.initSdk(application) }
    }

    /**
     * True whenever the preferences report no signed-in user.
     */
    fun isSignInRequired(): Boolean = !sharedPrefs.isLoggedIn()

    fun getLangCode(): String = sharedPrefs.languageCode

    fun purchase(activity: WeakReference<Activity>, plan: ServicePlan) {
        viewModelScope.launch { paymentManager.purchase(activity, plan) }
    }

    /**
     * Suspends until the repository fetch returns; nothing is cached here.
     */
    suspend fun loadProvision() = provisionRepository.fetch()
}
