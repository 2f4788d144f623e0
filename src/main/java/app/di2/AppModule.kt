/*
 * Factory methods that assemble the localization pieces: a TranslationStore tied to the
 * application and a coroutine scope, a BB-code TextProcessor, and a Translator that combines a
 * store and a processor with preferences and app config. The new-translations event is read from
 * whichever store is passed in, so it reflects only that instance.
 */
package app.di2

import android.app.Application
import app.di.module.AppPreferences
import app.di.module.StyleValues
import app.di3.Translator
import app.di3.TranslationManager
import app.norvator.tv.norvator.model.common.AppName
import features.AppConfigProvider
import translations.NewTranslationsEvent
import localization.TranslationStore
import localization.TranslationsRepositoryImpl
import org.kefirsf.bb.BBProcessorFactory
import org.kefirsf.bb.TextProcessor
import kotlinx.coroutines.CoroutineScope

/**
 * Provides translation, text processing and app name dependencies.
 */
class AppModule {

    fun provideTranslator(
        sharedPrefs: AppPreferences,
        textProcessor: TextProcessor,
        flavorConstantsKt: AppConfigProvider,
        translations: TranslationStore
    ): Translator {
        // Wraps the given collaborators without copying them, so the translator shares its store
        // and processor with any other holder of those instances.
        return TranslationManager(
            translations = translations,
            sharedPreferencesHelper = sharedPrefs,
            flavorConstantsKt = flavorConstantsKt,
            processor = textProcessor
        )
    }

    fun provideAppName(application: Application): AppName {
        // Resolves the name from the string resource id held in StyleValues.styleRes, through the
        // application context.
        val string = application.applicationContext.getString(StyleValues.styleRes)
        return AppName(string)
    }

    /**
     * Returns the store's new-translations event.
     */
    fun provideNewTranslationsEvent(translationsRepository: TranslationStore): NewTranslationsEvent =
        translationsRepository.newTranslationsEvent()

    /**
     * Returns a new store on each call, handing it the application and the given scope.
     */
    fun provideTranslationsRepository(application: Application, scope: CoroutineScope): TranslationStore =
        TranslationsRepositoryImpl(application, scope)

    fun provideTextProcessor(): TextProcessor {
        // Each call creates a new processor from the factory's default configuration.
        return BBProcessorFactory.getInstance()
            .create()
    }
}
