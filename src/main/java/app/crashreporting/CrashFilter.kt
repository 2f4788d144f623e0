package app.crashreporting

object CrashFilter {

    /**
     * Returns false when the stack trace points into the Cast framework,
     * true otherwise.
     */
    fun shouldReport(throwable: Throwable): Boolean =
        throwable.stackTraceToString().contains(CHROMECAST_CRASH_FILER).not()

    private const val CHROMECAST_CRASH_FILER = "gms.cast.framework"
}
