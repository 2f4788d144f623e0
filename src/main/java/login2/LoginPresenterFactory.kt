/*
 * Builds LoginPresenter instances by joining four references fixed when the factory is made (the
 * view, the login actions, an Rx disposable group and a coroutine scope) with the larger set of
 * dependencies passed to each createPresenter call. The factory keeps no other state, so every
 * presenter it creates receives those same four instances.
 */
package login2

import app.login.view.LoginView as Login
import app.ui.navbar.BackoffEvent
import app.ui.navbar.SessionHandler2

import app.norvator.tv.norvator.login.LoginPresenter
import app.norvator.tv.norvator.login.LoginView
import kotlinx.coroutines.CoroutineScope as WorkScope
import app.di.module.AppPreferences
import app.di.module.RemoteConfigProvider
import app.di3.LoginRepositoryImpl
import app.di3.SessionTokenRepository
import app.di3.UserInfoHolder
import zenvoto.ZenvotoHelper
import features.AppConfigProvider
import members.MemberSelectionUseCase
import network.BaseUrlHelper
import network.RequestsHelper
import network.WebRequest
import app.stopmarker.LoginRepository
import app.core.ProvisionController
import app.login.di.ProvisionRepository
import io.reactivex.disposables.CompositeDisposable as DisposableGroup

/**
 * The disposable group and coroutine scope are held by reference, not created per presenter, so
 * presenters from one factory share them.
 */
class LoginPresenterFactory(private val view: LoginView, private val loginActions: Login, private val disposables: DisposableGroup, private val coroutineScope: WorkScope) {

    /**
     * Arguments are passed on by position: the four factory fields come first, then this call's
     * parameters in their declared order, so this list must follow LoginPresenter's constructor
     * order.
     */
    fun createPresenter(profileController: ProvisionController,
                        remoteConfigProvider: RemoteConfigProvider,
                        zenvotoHelper: ZenvotoHelper, sharedPreferencesHelper: AppPreferences,
                        memberSelectionUseCase: MemberSelectionUseCase, utilitiesDataAccess: SessionTokenRepository,
                        userInfoProvider: UserInfoHolder, backoffEvent: BackoffEvent, tvApiSessionHandler: SessionHandler2,
                        webRequest: WebRequest, flavorConstants: AppConfigProvider, requestsHelper: RequestsHelper,
                        paringTransaction: LoginRepository, login: LoginRepositoryImpl, baseUrlHelper: BaseUrlHelper,
                        provisionRepository: ProvisionRepository): LoginPresenter = LoginPresenter(
            view, loginActions, disposables, coroutineScope, profileController,
            remoteConfigProvider, zenvotoHelper, sharedPreferencesHelper,
            memberSelectionUseCase, utilitiesDataAccess, userInfoProvider,
            backoffEvent, tvApiSessionHandler, webRequest, flavorConstants, requestsHelper,
            paringTransaction, login, baseUrlHelper, provisionRepository
    )
}
