/*
 * Supplies GdprSettingViewModel instances. The constructor and create keep five providers, and get
 * resolves each one and passes the values to newInstance, which calls the view model's constructor
 * in the same order. No instance is kept, so each get builds a new view model.
 */
package app.consent;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import app.di.module.AppPreferences;

import app.login.di.ProvisionRepository;

import app.di3.Translator;

import javax.inject.Provider;

public final class GdprSettingViewModelFactory implements Provider<GdprSettingViewModel> {
  private final Provider<NotificationManagerCompat> notificationManagerProvider;

  private final Provider<ProvisionRepository> repositoryProvider;

  private final Provider<Translator> translatorProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  /**
   * The LifecycleOwner is resolved at each get. The owner a view model receives is whatever this
   * provider returns at that moment, not one fixed when the factory is made.
   */
  private final Provider<LifecycleOwner> appLifecycleOwnerProvider;

  public GdprSettingViewModelFactory(
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<ProvisionRepository> repositoryProvider,
      Provider<Translator> translatorProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.translatorProvider = translatorProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.appLifecycleOwnerProvider = appLifecycleOwnerProvider;
  }

  /**
   * The imported Provider and Provider are the same type, so all five parameters match the
   * constructor's.
   */
  public static GdprSettingViewModelFactory create(
      Provider<NotificationManagerCompat> notificationManagerProvider,
      Provider<ProvisionRepository> repositoryProvider,
      Provider<Translator> translatorProvider,
      Provider<AppPreferences> sharedPrefsProvider,
      Provider<LifecycleOwner> appLifecycleOwnerProvider) {
    return new GdprSettingViewModelFactory(
        notificationManagerProvider,
        repositoryProvider,
        translatorProvider,
        sharedPrefsProvider,
        appLifecycleOwnerProvider);
  }

  /**
   * Takes resolved values for callers that have no providers. The five arguments reach the
   * constructor unchanged and in this order, so a change to the view model's constructor has to be
   * matched here and in get.
   */
  public static GdprSettingViewModel newInstance(
      NotificationManagerCompat notificationManager,
      ProvisionRepository repository,
      Translator translator,
      AppPreferences sharedPrefs,
      LifecycleOwner appLifecycleOwner) {
    return new GdprSettingViewModel(
        notificationManager, repository, translator, sharedPrefs, appLifecycleOwner);
  }

  @Override
  public GdprSettingViewModel get() {
    return newInstance(
        notificationManagerProvider.get(),
        repositoryProvider.get(),
        translatorProvider.get(),
        sharedPrefsProvider.get(),
        appLifecycleOwnerProvider.get());
  }
}
