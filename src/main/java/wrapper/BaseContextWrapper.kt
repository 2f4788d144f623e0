package wrapper

import android.content.Context
import android.content.res.Configuration
import app.norvator.tv.norvator.ExApplication
import java.util.Locale

/** Gives an activity's base context the app language the user chose. */
object BaseContextWrapper {

    /** [base] with the stored language as its locale; [base] itself while none is stored. */
    fun wrap(base: Context): Context {
        val language = ExApplication.appComponent().getAppPreferences().languageCode
        if (language.isBlank()) return base
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(Locale(language))
        return base.createConfigurationContext(configuration)
    }
}
