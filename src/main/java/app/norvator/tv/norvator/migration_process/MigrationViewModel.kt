/*
 * Exposes preferences and translator to the migration screen and computes migration state from
 * preferences on every read, not cached.
 */
package app.norvator.tv.norvator.migration_process

import android.content.Context
import androidx.lifecycle.ViewModel
import features.AppConfigProvider
import app.migration.MigrationDeeplinker
import app.di.module.AppPreferences
import app.di3.Translator

internal class MigrationViewModel(
    val sharedPrefs: AppPreferences,
    val translator: Translator,
    val flavorConstants: AppConfigProvider,
    private val migrationDeeplinkUseCase: MigrationDeeplinker
) : ViewModel() {

    val isMigrationDone: Boolean
        get() = sharedPrefs.isEmailVerified()

    /**
     * This is true only for a non-null token with a non-whitespace character, so null, "" or "  "
     * count as no saved deeplink.
     */
    val hasSavedDeeplink: Boolean
        get() = sharedPrefs.ssoToken?.isNotBlank() == true

    /**
     * Hands the caller's context to MigrationDeeplinker.
     */
    suspend fun triggerMigrationDeeplink(context: Context) {
        migrationDeeplinkUseCase.launchApp(context)
    }
}
