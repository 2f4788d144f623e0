/*
 * Checks that translations fetched from a server as JSON reach the translator and the error
 * messages built from it. A MockWebServer answers the first request with a JSON map of keys and
 * the second with a 500. TranslationJsonFetcher reads through a Retrofit client and fills
 * TranslationsRepositoryImpl, and TranslationManager reads that same store. The test waits for the
 * store's new-translations event before it reads any key. Preferences and app config are
 * reflection proxies that answer fixed defaults.
 */
package translations

import app.di.module.AppPreferences
import app.di3.TranslationManager
import app.di3.toLocalizedMessage
import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.stopmarker.TranslationJsonFetcher
import features.AppConfigProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import localization.TranslationsRepositoryImpl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kefirsf.bb.BBProcessorFactory
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import request.TranslationRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class TranslationsFromServerTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun translationsFetchedAsJsonReachTheScreens() = runBlocking {
        // The body also holds a nested object under "n", and the sync still succeeds with it
        // present.
        server.enqueue(MockResponse().setBody("""{"sg.ui.error.pin":"Wrong PIN for %s","sg.ui.ok":"OK","n":{"x":1}}"""))
        // MockWebServer answers in queue order, so this 500 is what the later de_DE sync gets.
        server.enqueue(MockResponse().setResponseCode(500))
        val retrofit = Retrofit.Builder().baseUrl(server.url("/v1/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        val store = TranslationsRepositoryImpl(RuntimeEnvironment.getApplication(), this)
        val useCase = NewTranslationsUseCase(TranslationJsonFetcher(TranslationRequest(retrofit)), store)
        val translator = TranslationManager(store, stub(AppPreferences::class.java), stub(AppConfigProvider::class.java),
            BBProcessorFactory.getInstance().create())
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is already
        // waiting when sync emits. With the default start it would only begin once runBlocking's
        // thread yields, which could be after the event.
        val event = launch(start = CoroutineStart.UNDISPATCHED) { store.newTranslationsEvent().first() }

        assertTrue(useCase.sync("en_US"))
        // Join waits for the first event, so the translator reads the store only after the new set
        // is in.
        event.join()
        // The path is the base URL's /v1/ with translations/ and the requested language code
        // appended.
        assertEquals("/v1/translations/en_US", server.takeRequest().path)
        // As the app shows it: an error the server answered with, shown translated.
        val error = NorvatorError(label = "sg.ui.error.pin", userCode = "016", labelParams = listOf("Kids"))
        // The label "Wrong PIN for %s" takes "Kids" from labelParams, and the user code 016 is
        // added in parentheses.
        assertEquals("Wrong PIN for Kids (016)", error.toLocalizedMessage(translator, false))
        // A key the server did not send shows as itself, and a fallback wins over it.
        assertEquals("sg.ui.other", translator.translate("sg.ui.other"))
        assertEquals("Title", translator.translateOr("sg.ui.other") { "Title" })

        // A failed load keeps the translations held so far.
        assertFalse(useCase.sync("de_DE"))
        // "OK" still comes from the en_US load.
        assertEquals("OK", translator.translate("sg.ui.ok"))
    }

    /** Preferences and flavour with nothing set: keys are not shown raw, no variables. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> stub(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            Boolean::class.javaPrimitiveType -> false
            // Only getLanguageCode answers a string, "en_US", the same language the test syncs.
            String::class.java -> if (method.name == "getLanguageCode") "en_US" else null
            Map::class.java -> emptyMap<String, String>()
            else -> null
        }
    } as T
}
