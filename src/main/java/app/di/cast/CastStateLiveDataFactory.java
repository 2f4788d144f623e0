/*
 * Supplies the LiveData of CastState that CastControllerModule derives from a CastViewRepository.
 * Each get call fetches the repository from its provider and passes it with the module to
 * provideStateLiveData, which also serves callers that hold a repository already.
 */
package app.di.cast;

import androidx.lifecycle.LiveData;

import cast2.CastState;

import cast2.CastViewRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CastStateLiveDataFactory implements Provider<LiveData<CastState>> {
  private final CastControllerModule module;

  private final Provider<CastViewRepository> repositoryProvider;

  public CastStateLiveDataFactory(CastControllerModule module,
      Provider<CastViewRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  public static CastStateLiveDataFactory create(CastControllerModule module,
      Provider<CastViewRepository> repositoryProvider) {
    return new CastStateLiveDataFactory(module, repositoryProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if provideCastState returns null, so
   * callers never receive a null LiveData.
   */
  public static LiveData<CastState> provideStateLiveData(CastControllerModule instance,
      CastViewRepository repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideCastState(repository));
  }

  @Override
  public LiveData<CastState> get() {
    // No result is cached here, so each get asks the module for the state again, using whatever
    // repository the provider returns at that moment.
    return provideStateLiveData(module, repositoryProvider.get());
  }
}
