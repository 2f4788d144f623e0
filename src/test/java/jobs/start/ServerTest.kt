/*
 * Base class for tests that need the local TV API server. Before each test it starts a TvApiServer
 * and writes its TV API and sapi URLs into the preferences the app reads, and after each test it
 * stops the server. Subclasses poll with await, which runs the main looper while background
 * network calls finish, and collect views of a type with all.
 */
package jobs.start

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import app.norvator.tv.norvator.ExApplication
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** Points the app at the local TV API server before the component is first read (README, Start). */
abstract class ServerTest {

    protected lateinit var server: TvApiServer
    protected val app: Context get() = RuntimeEnvironment.getApplication()
    protected val component get() = ExApplication.instance.component

    @Before
    fun pointAppAtServer() {
        server = TvApiServer.start(0)
        app.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kCustomerId", server.tvapiUrl()).commit()
        app.getSharedPreferences("baseUrl", Context.MODE_PRIVATE).edit().putString("baseUrl", server.sapiUrl()).commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Idles the main looper (network calls run on background threads) until [value] gives non-null. */
    protected fun <T> await(what: String, value: () -> T?): T {
        // 150 tries, each with a 100 ms sleep, give about 15 s before the test fails.
        repeat(150) {
            // The connectivity broadcast is sent only on the first try, so network listeners hear
            // it once.
            if (it == 0) app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            ShadowLooper.idleMainLooper()
            value()?.let { found -> return found }
            Thread.sleep(100)
        }
        fail("timed out waiting for $what")
        // fail always throws; this line only gives the function its T return.
        error("unreachable")
    }

    protected fun <T : View> View.all(type: Class<T>): List<T> = when {
        // Descendants come first in child order, and a matching group is added after them.
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(type) } + listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this))
        type.isInstance(this) -> listOf(type.cast(this)!!)
        else -> emptyList()
    }
}
