package app.helpers

import android.util.Xml
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponseState
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/** Reads the SOAP SSO service's answer: a success carries the SSO token element. */
object XmlAuthParser {
    fun parse(body: String): XmlAuthResponse {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(StringReader(body))
        var token: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT && token == null) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name.contains("SSOToken", ignoreCase = true)) {
                token = parser.nextText().trim().takeIf { it.isNotEmpty() }
            }
        }
        return XmlAuthResponse(if (token != null) XmlAuthResponseState.SUCCESS else XmlAuthResponseState.FAILURE, token)
    }
}
