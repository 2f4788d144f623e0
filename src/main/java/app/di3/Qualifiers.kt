package app.di3

import javax.inject.Qualifier

/** The feature level the TV API session is opened with. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppFeatureLevel

/** The TV API endpoint: the override in the preferences, else the flavour's one. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultEndpoint

/** The installed package's version code. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class VersionCode

/** The application's name as its resources give it. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppName

/** The device model code sent to the CRM SDK. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DeviceModel

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerPort

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class RetryCount

/** Whether the flavour rents assets. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ForFeatureRenting
