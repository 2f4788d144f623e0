package app.network

import app.net.gson.GsonConverterFactory
import retrofit2.Converter

object ConverterFactory {
    /** The tree's Gson converter with a default Gson. */
    fun create(): Converter.Factory = GsonConverterFactory.create()
}
