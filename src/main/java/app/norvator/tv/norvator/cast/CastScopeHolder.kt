package app.norvator.tv.norvator.cast

import kotlinx.coroutines.CoroutineScope

/** Holds the coroutine scope the app component injects for cast work. */
open class CastScopeHolder {
    lateinit var scope: CoroutineScope
}
