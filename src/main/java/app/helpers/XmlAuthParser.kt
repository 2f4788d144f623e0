package app.helpers

import android.util.Xml
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponseState
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * Reads the SOAP answer of the SSO service: the text of its "response" element (SUCCESS or
 * FAILURE, any other or a missing one counts as FAILURE) and of its "m7sSSOToken" element.
 * Namespace prefixes are ignored.
 */
object XmlAuthParser {

    fun parse(xml: String): XmlAuthResponse {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))
        var state = XmlAuthResponseState.FAILURE
        var token: String? = null
        var element: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> element = parser.name.substringAfter(':')
                XmlPullParser.END_TAG -> element = null
                XmlPullParser.TEXT -> {
                    val text = parser.text.trim()
                    when {
                        element.equals("response", ignoreCase = true) ->
                            state = XmlAuthResponseState.values().firstOrNull { it.name.equals(text, ignoreCase = true) }
                                ?: XmlAuthResponseState.FAILURE
                        element.equals("m7sSSOToken", ignoreCase = true) -> token = text.ifEmpty { null }
                    }
                }
            }
        }
        return XmlAuthResponse(state, token)
    }
}
