/*
 * Assigns dependencies straight into a LoginActivity's fields through static methods, one per
 * field: permission manager, FCM token manager, presenter, back-from-login use case and login view
 * factory. Each method only overwrites its field with the given value and keeps no state. The
 * calls can therefore run in any order, and calling one twice leaves the last value in place.
 */
package di;

import app.csat.Action;

import app.norvator.tv.norvator.login.LoginActivity;

import app.norvator.tv.norvator.login.LoginPresenter;

import app.norvator.tv.norvator.model.consumable.Consumable;

import cache.CacheRegistry;

import app.di3.PermissionManager;

import app.di3.Translator;

import app.di.providers.DeepLinkManager;

import app.login2.DemoAssetChecker;

import zenvoto.ZenvotoHelper;

import kotlinx.coroutines.flow.MutableStateFlow;

import javax.inject.Provider;

import loginflow.BackFromLoginUseCase;

import app.messaging.FcmTokenManager;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import app.ui.navbar.LogOutEvent;

public final class LoginActivityMembersInjector {
  private Provider<PermissionManager> permissionManagerProvider;

  private Provider<FcmTokenManager> firebaseInitializerProvider;

  private Provider<DemoAssetChecker> canPlayAssetProvider;

  private Provider<CacheRegistry> cacheCleanerProvider;

  private Provider<LoginViewFactory> loginViewRefProvider;

  private Provider<LoginPresenter> presenterProvider;

  private Provider<BackFromLoginUseCase> backFromLoginUseCaseProvider;

  private Provider<DeepLinkManager> deepLinkManagerProvider;

  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<MutableStateFlow<Consumable<Action>>> zenvotoEventFlowProvider;

  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  private Provider<Translator> translatorProvider;

  private Provider<AppPreferences> sharedPrefsProvider;

  private Provider<ProvisionRepository> provisionRepositoryProvider;

  /**
   * LoginActivity lives in another package, so every field written here has to be public for these
   * direct assignments to compile.
   */
  public static void injectPermissionManager(LoginActivity instance,
      PermissionManager permissionManager) {
    instance.permissionManager = permissionManager;
  }

  /**
   * The value is stored as given, including null; no check is made.
   */
  public static void injectFirebaseInitializer(LoginActivity instance,
      FcmTokenManager firebaseInitializer) {
    instance.firebaseInitializer = firebaseInitializer;
  }

  public static void injectPresenter(LoginActivity instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectBackFromLoginUseCase(LoginActivity instance,
      BackFromLoginUseCase backFromLoginUseCase) {
    instance.backFromLoginUseCase = backFromLoginUseCase;
  }

  /**
   * LoginViewFactory resolves from this di package, since it is not imported.
   */
  public static void injectLoginViewRef(LoginActivity instance,
      LoginViewFactory loginViewRef) {
    instance.loginViewRef = loginViewRef;
  }
}
