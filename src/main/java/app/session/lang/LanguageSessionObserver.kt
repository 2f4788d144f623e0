/*
 * Rechecks the language from settings when the app returns to the foreground after a pause while
 * logged in. A pause sets a flag. The next resume launches a coroutine on the given dispatcher. If
 * the flag is set, the coroutine reads the settings' language code and passes it to the language
 * repository, invalidating the session when setLanguage returns true. The coroutine then emits on
 * the shared event flow.
 */
package app.session.lang

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.di.locale.LanguageRepository
import app.ui.navbar.SessionHandler2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import session.SessionInvalidator
import settings.SettingsRepository

class LanguageSessionObserver(
        private val settingsManager: SettingsRepository,
        private val languageRepository: LanguageRepository,
        private val sessionInvalidator: SessionInvalidator,
        private val sessionHandler: SessionHandler2,
        private val coroutineScope: CoroutineScope,
        private val event: MutableSharedFlow<Unit>,
        private val dispatcher: CoroutineDispatcher,
) : LifecycleObserver {

    private var checkSettingsForLang = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        if (sessionHandler.isLoggedIn) {
            checkSettingsForLang = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onMoveToForeground() {
        coroutineScope.launch(dispatcher) {
            if (checkSettingsForLang) {
                // If the settings or their language code are null, the coroutine returns early.
                // The flag stays set and no event is emitted, so the next resume tries again.
                settingsManager.getSettings()
                        ?.langCode
                        ?.also { lang ->
                            if (languageRepository.setLanguage(lang)) {
                                sessionInvalidator.invalidate()
                            }
                        }
                        ?: return@launch
                checkSettingsForLang = false
            }
            event.emit(Unit)
        }
    }
}
