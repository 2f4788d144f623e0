/*
 * Supplies AES/CBC/PKCS7Padding ciphers, a UTF-8 charset and two optional values read through
 * readOptional, the key being passed through urlSafeAsNormal and then Base64-decoded.
 */
package app.crypto

import android.util.Base64
import app.norvator.tv.norvator.model.extensions.urlSafeAsNormal
import java.nio.charset.Charset
import javax.crypto.Cipher

class CryptoConfig {
    fun decodeKeyBytes(): ByteArray? =
        readOptional("AES_KEY_PLACEHOLDER")
            ?.urlSafeAsNormal
            ?.let { Base64.decode(it, Base64.DEFAULT) }

    fun createCipher(): Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

    fun utf8Charset(): Charset = Charset.forName("UTF-8")

    val keyText: String?
        get() = readOptional("KEY_TEXT_PLACEHOLDER")

    companion object
}
