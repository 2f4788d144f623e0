package app.di.core

import android.net.Uri
import javax.inject.Inject

/** Turns the base url of a CSAT push into the survey address the app opens. */
class CsatUtils @Inject constructor() {

    /** The parsed url; null when it is not a web (http/https) address. */
    fun buildUri(url: String): Uri? =
        Uri.parse(url.trim()).takeIf { it.scheme == "http" || it.scheme == "https" }
}
