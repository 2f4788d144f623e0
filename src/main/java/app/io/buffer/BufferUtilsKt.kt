/*
 * Reads LF- or CRLF-terminated lines from an okio Buffer and matches the buffer's leading bytes
 * against an Options trie without consuming them. selectPrefix walks the buffer's circular segment
 * list from head while following the trie node by node. It returns the matched option index, -1
 * when nothing matches, or -2 when selectTruncated is set and the data ends before a match is
 * settled.
 */
package app.io.buffer

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

/**
 * Lowercase hex digits as bytes, so a nibble value 0..15 indexes its ASCII digit directly.
 */
private val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".asUtf8ToByteArray()

/**
 * Returns the one shared array each time, so callers must not write into it.
 */
internal val hexDigitBytes: ByteArray
    get() = HEX_DIGIT_BYTES

/**
 * newline must be the index of a '\n' byte: for "ab\r\n" and newline 3, byteAt(2) is '\r', so "ab"
 * is read and both terminator bytes are skipped.
 */
fun Buffer.readUtf8Line(newline: Long): String =
    if (newline > 0L && byteAt(newline - 1L) == '\r'.code.toByte()) {
        val result = readUtf8(newline - 1L)
        skip(2L)
        result
    } else {
        val result = readUtf8(newline)
        skip(1L)
        result
    }

fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    val head = this.head ?: return if (selectTruncated) -2 else -1

    var s = head.data
    var pos = head.pos
    var limit = head.limit

    val trie: IntArray = options.trie

    var triePos = 0
    var nextApplicableResult = -1
    var nextStep: Segment? = head

    // Each trie node starts with a count and a result. A negative count -n means n bytes are
    // scanned in a row; a count n >= 0 means n choice bytes followed by n next-step values. The
    // result is -1 unless a prefix ending at this node is itself an option.
    search@ while (true) {
        val trieBase = triePos
        triePos += 1
        val scanOrSelectChoiceCount = trie[trieBase]
        val result = trie[triePos++]
        if (result != -1) {
            nextApplicableResult = result
        }

        // nextStep is null only after the previous step used the buffer's last byte, and this
        // node's result has already been recorded above.
        if (nextStep == null) {

            return if (selectTruncated) -2 else nextApplicableResult
        }

        var matchIndex = -1
        // In lockstep, compare each byte of the options trie with each byte of the current buffer segment.
        if (scanOrSelectChoiceCount < 0) {
            val scanByteCount = -1 * scanOrSelectChoiceCount
            val trieLimit = triePos + scanByteCount

            while (true) {
                val b = s[pos++].toInt() and 0xff
                if (b != trie[triePos++]) {
                    // We ran out of options. Return the earliest indicated match.
                    return nextApplicableResult
                }
                val scanTruncated = triePos == trieLimit

                if (pos == limit) {
                    nextStep = nextStep!!.next
                    val nextSegment = nextStep!!
                    pos = nextSegment.pos
                    s = nextSegment.data
                    limit = nextSegment.limit

                    // Wrapped around to the head: the buffer is exhausted.
                    if (nextStep === head) {
                        if (!scanTruncated) {
                            break@search
                        }

                        nextStep = null
                    }
                }

                if (scanTruncated) {
                    matchIndex = trie[triePos]
                    break
                }
            }
        } else {
            // b is necessarily >= 0
            val b: Int = s[pos++].toInt() and 0xff

            val selectChoiceCount: Int = scanOrSelectChoiceCount
            var i = triePos
            val rangeLimit = triePos + selectChoiceCount

            while (true) {
                if (i == rangeLimit) {
                    // We ran out of options. Return the earliest indicated match.
                    return nextApplicableResult
                }
                if (b == trie[i]) {
                    matchIndex = trie[i + selectChoiceCount]
                    break
                }

                i++
            }

            val nextSegment = nextStep!!
            if (pos == limit) {
                nextStep = nextSegment.next
                pos = nextStep!!.pos
                s = nextStep.data
                limit = nextStep.limit
                if (nextStep === head) {
                    nextStep = null // No more segments to read.
                }
            }
        }
        // A next-step value >= 0 is the option index; a negative one is minus the trie position of
        // the next node.
        if (matchIndex >= 0) return matchIndex
        triePos = -matchIndex
    }
    // The buffer ended in the middle of a scan.
    return if (selectTruncated) -2 else nextApplicableResult
}
