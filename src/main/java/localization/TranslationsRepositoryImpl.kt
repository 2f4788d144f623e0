package localization

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import translations.NewTranslationsEvent
import translations.TranslationCache

/**
 * Serves the translations from memory. At construction the last saved set is read from the
 * [TranslationCache] in [scope], unless a newer set has arrived in the meantime.
 */
class TranslationsRepositoryImpl(
    application: Application,
    scope: CoroutineScope
) : TranslationStore {

    private val cache = TranslationCache(application)
    private val newTranslationsEvent = NewTranslationsEvent()

    @Volatile
    private var translations: Map<String, String> = emptyMap()

    init {
        scope.launch(Dispatchers.IO) {
            val saved = cache.load() ?: return@launch
            if (translations.isEmpty()) {
                translations = saved
                newTranslationsEvent.notifyNewTranslations()
            }
        }
    }

    override fun getTranslations(): Map<String, String> = translations

    override suspend fun setTranslations(translations: Map<String, String>) {
        this.translations = translations
        newTranslationsEvent.notifyNewTranslations()
        withContext(Dispatchers.IO) { cache.save(translations) }
    }

    override fun newTranslationsEvent(): NewTranslationsEvent = newTranslationsEvent
}
