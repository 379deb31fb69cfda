/*
 * Counts down the bytes read through it and reports end of stream once the limit is used up, even
 * if the stream underneath has more.
 */
package app.http

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Reads at most [limit] bytes of the stream under it.
 */
class LimitedInputStream(input: InputStream, limit: Int) : FilterInputStream(input) {
    private var remaining = limit

    override fun read(): Int {
        if (remaining <= 0) return -1
        val b = super.read()
        if (b >= 0) remaining--
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (remaining <= 0) return -1
        // The request is cut down to what remains. With a limit of 10 and 6 bytes already read, a
        // read of 8 asks for at most 4.
        val n = super.read(b, off, minOf(len, remaining))
        if (n > 0) remaining -= n
        return n
    }

    override fun available(): Int = minOf(super.available(), remaining)

    /**
     * Marks are refused because a reset would not restore remaining.
     */
    override fun markSupported(): Boolean = false
}
