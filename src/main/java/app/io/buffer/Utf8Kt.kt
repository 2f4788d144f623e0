/*
 * Measures how many UTF-16 chars a prefix of UTF-8 bytes takes, stopping at unprintable or
 * malformed input. It also holds the hex digit tables and parsing, and a helper that copies a byte
 * range of one Buffer into a sink's buffer. utf8Size and hexDigitValue are public entry points
 * that delegate to private routines.
 */
package app.io.buffer

import okio.Buffer
import okio.BufferedSink

private val HEX_DIGIT_CHARS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

fun utf8Size(bytes: ByteArray, codePointCount: Int): Int =
    utf8SizeOfPrefix(s = bytes, codePointCount = codePointCount)

fun hexDigitValue(c: Char): Int = parseHexDigit(c)

/**
 * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of [s],
 * or -1 if a control character, the replacement character or a malformed sequence comes first.
 * A malformed sequence counts as a replacement character, so it is only accepted once the prefix is complete.
 */
private fun utf8SizeOfPrefix(s: ByteArray, codePointCount: Int): Int {
    // byteCount indexes s, charCount counts decoded code points, and utf16Count is the value
    // returned.
    var byteCount = 0
    var charCount = 0
    var utf16Count = 0
    val stringLength = s.size
    // Each pass decodes one multi-byte sequence starting at byteCount, or a whole run of ASCII
    // bytes.
    while (byteCount < stringLength) {
        val byte1 = s[byteCount].toInt()

        // Bytes are signed, so a non-negative value is ASCII and lead bytes of multi-byte
        // sequences are negative. The shr tests below compare the sign-extended top bits; for
        // example, 110xxxxx shifted right by 5 gives -2.
        if (byte1 >= 0) {
            // 1-byte UTF-8

            if (charCount++ == codePointCount) return utf16Count

            // Control characters other than line feed and carriage return are not printable
            if (byte1 != 10 && byte1 != 13 &&
                ((byte1 in 0..31) || (byte1 in 127..159)) ||
                byte1 == 65533
            ) {
                return -1
            }
            utf16Count += if (byte1 < 65536) 1 else 2

            byteCount++

            // Consume the rest of an ASCII run directly
            while (byteCount < stringLength) {
                val b1r = s[byteCount].toInt()
                if (b1r < 0) break
                byteCount++

                if (charCount++ == codePointCount) return utf16Count

                if (b1r != 10 && b1r != 13 &&
                    ((b1r in 0..31) || (b1r in 127..159)) || b1r == 65533
                ) {
                    return -1
                }
                utf16Count += if (b1r < 65536) 1 else 2
            }
        } else if (byte1 shr 5 == -2) { // 110x xxxx, 1 more expected
            // 2-byte UTF-8
            if (stringLength <= byteCount + 1) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }


            val b1r = s[byteCount + 1].toInt()

            if (b1r and 0xc0 == 0x80) {
                // The xor constant clears the sign-extended lead bits and the 10 continuation
                // marker: for 0xC3 0xA9, (-61 shl 6) xor (-87 xor 0xf80) is 0xE9.
                val codePoint = (byte1 shl 6) xor (b1r xor 0xf80)
                if (codePoint < 0x80) {
                    // Overlong encoding
                    if (charCount == codePointCount) return utf16Count
                    return -1
                }
                // The compare uses the count before incrementing, so the function returns once
                // exactly codePointCount code points have been taken. For "ab" with codePointCount
                // 1, 'a' adds 1 and 'b' returns 1; a control character past that point is never
                // checked.
                if (charCount++ == codePointCount) return utf16Count
                if (codePoint != 10 && codePoint != 13 &&
                    ((codePoint in 0..31) || (codePoint in 127..159)) ||
                    codePoint == 65533
                ) {
                    return -1
                }
                utf16Count += if (codePoint < 65536) 1 else 2
                byteCount += 2
            } else {
                if (charCount == codePointCount) return utf16Count
                return -1
            }
        } else if (byte1 shr 4 == -2) { // 1110 xxxx, 2 more expected
            // 3-byte UTF-8

            if (stringLength <= byteCount + 2) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            val byte2 = s[byteCount + 1].toInt()
            if (byte2 and 0xc0 != 0x80) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            val byte3 = s[byteCount + 2].toInt()
            if (byte3 and 0xc0 != 0x80) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            // Same trick for three bytes: the constant cancels the 1110 lead bits, their sign
            // extension and both 10 continuation markers.
            val codePoint =
                (byte1 shl 12) xor (byte3 xor 0xfffe1f80.toInt() xor (byte2 shl 6))

            if (codePoint < 0x800) {
                // Overlong encoding
                if (charCount == codePointCount) return utf16Count
                return -1
            }
            if (codePoint in 0xd800..0xdfff) {
                // Surrogate code points
                if (charCount == codePointCount) return utf16Count
                return -1
            }
            if (charCount++ == codePointCount) return utf16Count

            if (codePoint != 10 && codePoint != 13 &&
                ((codePoint in 0..31) || (codePoint in 127..159)) ||
                codePoint == 65533
            ) {
                return -1
            }
            utf16Count += if (codePoint < 65536) 1 else 2
            byteCount += 3

        } else if (byte1 shr 3 == -2) { // 1111 0xxx, 3 more expected
            // 4-byte UTF-8

            if (stringLength <= byteCount + 3) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            val byte2 = s[byteCount + 1].toInt()
            if (byte2 and 0xc0 != 0x80) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            val byte3 = s[byteCount + 2].toInt()
            if (byte3 and 0xc0 != 0x80) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            val byte4 = s[byteCount + 3].toInt()
            if (byte4 and 0xc0 != 0x80) {
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            // Four-byte decode; the range, surrogate and overlong checks that follow end the scan
            // the same way as other malformed input.
            val codePoint = (byte1 shl 18) xor
                    (byte4 xor 0x381f80 xor (byte3 shl 6) xor (byte2 shl 12))

            if (codePoint > 0x10ffff) {
                // Outside the valid code point range
                if (charCount == codePointCount) return utf16Count
                return -1
            }
            if (codePoint in 0xd800..0xdfff) {
                // Surrogate code points
                if (charCount == codePointCount) return utf16Count
                return -1
            }
            if (codePoint < 0x10000) {
                // Overlong encoding
                if (charCount == codePointCount) return utf16Count
                return -1
            }

            if (charCount++ == codePointCount) return utf16Count

            if (codePoint != 10 && codePoint != 13 &&
                ((codePoint in 0..31) || (codePoint in 127..159)) || codePoint == 65533
            ) {
                return -1
            }
            // Code points above the BMP take a surrogate pair
            utf16Count += if (codePoint < 65536) 1 else 2
            byteCount += 4

        } else {
            // Invalid leading byte
            if (charCount == codePointCount) return utf16Count

            return -1
        }
    }
    // Reached when the array ends before codePointCount code points, so the UTF-16 length of the
    // whole array is returned.
    return utf16Count
}

/**
 * Copies byteCount bytes, starting at offset, from buffer into this sink's buffer. okio's copyTo
 * leaves the source buffer unchanged, and nothing here flushes or emits the sink.
 */
fun BufferedSink.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.copyTo(this.buffer, offset.toLong(), byteCount.toLong())
}

/**
 * Accepts both letter cases, so 'C' and 'c' both give 12; any other char throws
 * IllegalArgumentException.
 */
private fun parseHexDigit(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c.code - '0'.code
        in 'a'..'f' -> c.code - 'a'.code + 10
        in 'A'..'F' -> c.code - 'A'.code + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/**
 * Shares one array with every caller and is indexed by nibble value, like hexDigitBytes.
 */
internal val hexDigitChars: CharArray
    get() = HEX_DIGIT_CHARS
