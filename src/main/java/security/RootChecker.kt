package security

import android.content.Context
import android.os.Build
import java.io.File

/** Looks for the signs of a rooted device: a test-keys build, or an su binary on the usual paths. */
class RootChecker(@Suppress("unused") private val context: Context) {

    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk",
        )
    }
}
