/*
 * Routes each uncaught exception by CrashFilter: reportable crashes go to the handler passed in,
 * while filtered ones are only tracked through the analytics tracker before the process is killed,
 * so the default handler never sees them.
 */
package app.crashreporting

import app.analytics.AnalyticsTracker
import android.os.Process
import android.util.Log
import app.di.core.AppComponentProvider

/**
 * defaultHandler is nullable; when it is null, reportable crashes are logged here but passed
 * nowhere else.
 */
class CustomUncaughtExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val shouldReportCrash = CrashFilter.shouldReport(throwable)
        Log.e(
            "CUEH",
            "CustomUnhandledExceptionHandler called\n " +
                    "${throwable.stackTraceToString()}" +
                    "shouldReportCrash: $shouldReportCrash"
        )

        if (shouldReportCrash) {
            delegateToDefault(thread, throwable)
        } else {
            // Filtered crashes are only tracked, then the process ends without the default handler
            reportException(throwable)
            Process.killProcess(Process.myPid())
        }
    }

    private fun reportException(throwable: Throwable) {
        getErrorLogger().trackThrowable(throwable)
    }

    /**
     * The tracker is looked up on each call instead of being held as a field.
     */
    private fun getErrorLogger(): AnalyticsTracker {
        return AppComponentProvider.getAnalyticsTracker()
    }

    private fun delegateToDefault(thread: Thread, throwable: Throwable) {
        defaultHandler?.uncaughtException(thread, throwable)
    }

}
