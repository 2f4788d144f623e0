package app.session

/**
 * The member use case is handed out under the type its consumers name.
 */
class ServiceModule {
    fun provideRemovedMemberUseCase(useCase: UseCase): RemovedMemberUseCase = useCase
}
