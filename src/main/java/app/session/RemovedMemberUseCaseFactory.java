/*
 * Hands out the RemovedMemberUseCase that ServiceModule provides, which is the very UseCase passed
 * in, exposed under the interface type. Each get() resolves a UseCase from its provider and routes
 * it through the module.
 */
package app.session;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A creational provider for {@link RemovedMemberUseCase}.
 */
public final class RemovedMemberUseCaseFactory implements Provider<RemovedMemberUseCase> {

    private final ServiceModule module;
    private final Provider<UseCase> useCaseProvider;

    public RemovedMemberUseCaseFactory(ServiceModule module, Provider<UseCase> useCaseProvider) {
        this.module = module;
        this.useCaseProvider = useCaseProvider;
    }

    public static RemovedMemberUseCaseFactory create(ServiceModule module, Provider<UseCase> useCase) {
        return new RemovedMemberUseCaseFactory(module, useCase);
    }

    /**
     * checkNotNullFromProvides throws rather than letting a null returned by the module's method
     * reach consumers.
     */
    public static RemovedMemberUseCase provideRemovedMemberUseCase(ServiceModule module, UseCase useCase) {
        return Preconditions.checkNotNullFromProvides(module.provideRemovedMemberUseCase(useCase));
    }

    @Override
    public RemovedMemberUseCase get() {
        return provideRemovedMemberUseCase(module, useCaseProvider.get());
    }
}
