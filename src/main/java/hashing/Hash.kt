package hashing

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/** Lowercase hex MD5 digest of [value], 32 digits: stands for a text in analytics without sending it. */
fun hash(value: String): String =
    BigInteger(1, MessageDigest.getInstance("MD5").digest(value.toByteArray(StandardCharsets.UTF_8)))
        .toString(16)
        .padStart(32, '0')
