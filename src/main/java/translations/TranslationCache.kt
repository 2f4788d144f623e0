package translations

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException

/**
 * Keeps the last translations in a file of the app, so texts are translated at the next start
 * before the server answers.
 */
class TranslationCache(context: Context) {

    private val file = File(context.filesDir, FILE_NAME)

    /**
     * Null when nothing was saved yet or the file can't be read.
     */
    fun load(): Map<String, String>? = try {
        if (file.exists()) Gson().fromJson<Map<String, String>>(file.readText(), mapType) else null
    } catch (e: IOException) {
        null
    } catch (e: JsonParseException) {
        null
    }

    fun save(translations: Map<String, String>) {
        try {
            file.writeText(Gson().toJson(translations))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val FILE_NAME = "translations.json"
        private val mapType = object : TypeToken<Map<String, String>>() {}.type
    }
}
