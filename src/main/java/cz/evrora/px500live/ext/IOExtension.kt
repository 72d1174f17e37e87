package cz.evrora.px500live.ext

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.Flushable
import java.io.IOException

import okio.BufferedSink
import okio.BufferedSource

/**
 * Flushes and closes this and discards any resulting exceptions.
 */
fun Closeable.closeQuietly() {
    try {
        // Flushing first writes out buffered data, and close runs even when the flush fails. Only
        // IOException is swallowed; other exceptions still propagate.
        try {
            if (this is Flushable) this.flush()
        } finally {
            this.close()
        }
    } catch (ignored: IOException) {
    }
}

fun BufferedSource.closeQuietly() {
    try {
        this.close()
    } catch (ignored: IOException) {
    }
}

fun BufferedSink.closeQuietly() {
    try {
        // Same as the Closeable version: flush first, close even when it fails, swallowing only
        // IOException.
        try {
            this.flush()
        } finally {
            this.close()
        }
    } catch (ignored: IOException) {
    }
}

fun BufferedInputStream.closeQuietly() {
    try {
        this.close()
    } catch (ignored: IOException) {
    }
}
