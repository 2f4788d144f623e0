package app.vallenor

import app.di3.PinService
import app.norvator.tv.norvator.ds.age
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import settings.SettingsRepository

/**
 * The parental control (age limit) of the user's settings: tells whether an asset may play now,
 * and which age limit the lists mark assets against.
 */
class NorvaRenChecker(
    private val settingsManager: SettingsRepository,
    private val parentalControlEnabled: Boolean,
    private val parentalControlDataAccess: PinService,
) {
    // The user's age limit as last read from the settings; NO_LIMIT until read or when off.
    @Volatile
    private var userAge: Int = NO_LIMIT

    /**
     * True when [asset] may play: parental control off (feature or settings), the PIN entered
     * within its grace period, or content within the user's age limit.
     */
    suspend fun check(asset: ShortAsset): Boolean {
        if (!parentalControlEnabled) return true
        val settings = settingsManager.getSettings() ?: return true
        userAge = if (settings.parentalControlEnabled) settings.valleNorAge else NO_LIMIT
        if (!settings.parentalControlEnabled || parentalControlDataAccess.hasPin()) return true
        val contentAge = asset.age()
        val level = settings.valleNorAge
        // A level of -1 or 0 lets any content through.
        return contentAge == -1 || level == -1 || level == 0 || contentAge <= level
    }

    /** The age above which content is restricted for this user; no limit when parental control is off. */
    fun parentalControlAge(): Int =
        if (!parentalControlEnabled || userAge == -1 || userAge == 0) NO_LIMIT else userAge

    private companion object {
        const val NO_LIMIT = Int.MAX_VALUE
    }
}
