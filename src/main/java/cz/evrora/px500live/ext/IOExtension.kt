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
        // Flushing first writes out buffered data. Only IOException is swallowed; other exceptions
        // still propagate.
        if (this is Flushable) this.flush()
        this.close()
    } catch (rethrown: IOException) {
    }
}

fun BufferedSource.closeQuietly() {
    try {
        this.close()
    } catch (rethrown: IOException) {
    }
}

fun BufferedSink.closeQuietly() {
    try {
        // Same as the Closeable version: flush first, swallowing only IOException.
        this.flush()
        this.close()
    } catch (rethrown: IOException) {
    }
}

fun BufferedInputStream.closeQuietly() {
    try {
        this.close()
    } catch (rethrown: IOException) {
    }
}
