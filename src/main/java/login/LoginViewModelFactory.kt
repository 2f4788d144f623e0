/*
 * Builds the login view model from a saved-state handle, choosing between two LoginViewModel
 * constructor calls based on the current provision. The factory holds every dependency and passes
 * each one through unchanged. Only forgotPasswordUseCase depends on the branch. A null provision
 * takes the same path as an unsupported one.
 */
package login

import androidx.lifecycle.SavedStateHandle
import app.di.module.AppPreferences
import app.di3.Translator
import app.helpers.CollectionUtils
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.ui.navbar.BackoffEvent
import zenvoto.ZenvotoHelper
import features.AppConfigProvider
import forgotpassword.ForgotPasswordRequester
import viewmodel.ViewModelFactory2
import auth.LogInUseCase
import auth.LogOutUseCase
import auth.M7Authenticator
import auth.Authenticator
import validation.InputValidator

class LoginViewModelFactory(
    private val provisionRepository: ProvisionRepository,
    private val sharedPrefs: AppPreferences,
    private val translator: Translator,
    private val logInUseCase: LogInUseCase,
    private val authenticator: Authenticator,
    private val m7Authenticator: M7Authenticator,
    private val inputValidator: InputValidator,
    private val logOutUseCase: LogOutUseCase,
    private val zenvotoHelper: ZenvotoHelper,
    private val backoffEvent: BackoffEvent,
    private val messageQueue: MessageQueueClient,
    private val forgotPasswordUseCase: ForgotPasswordRequester,
    private val flavorConstantsKt: AppConfigProvider,
) : ViewModelFactory2<BaseLoginViewModel> {

    /**
     * The provision is read once per call, so each created view model reflects the provision at
     * that moment. Arguments go in LoginViewModel's own order, which puts logOutUseCase before
     * m7Authenticator, unlike this constructor.
     */
    override fun create(handle: SavedStateHandle): BaseLoginViewModel {
        val provision: Provision? = provisionRepository.getProvision()
        // Supported provisions get the view model without password recovery
        return if (provision != null && CollectionUtils.isSupported(provision)) {
            LoginViewModel(provisionRepository, sharedPrefs, translator, logInUseCase, authenticator, logOutUseCase, m7Authenticator, inputValidator, zenvotoHelper, handle, backoffEvent, messageQueue, flavorConstantsKt)
        } else {
            // This branch runs when the provision is null or CollectionUtils.isSupported returns
            // false. It is the only call that passes forgotPasswordUseCase, as the last argument.
            LoginViewModel(provisionRepository, sharedPrefs, translator, logInUseCase, authenticator, logOutUseCase, m7Authenticator, inputValidator, zenvotoHelper, handle, backoffEvent, messageQueue, flavorConstantsKt, forgotPasswordUseCase)
        }
    }
}
