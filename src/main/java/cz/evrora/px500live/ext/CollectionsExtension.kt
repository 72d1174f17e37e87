/*
 * Fills a map from two parallel resource arrays, pairing the key and value that share an index.
 */
package cz.evrora.px500live.ext

import android.content.res.Resources

fun HashMap<String, String>.putAll(res: Resources, keyArrayRes: Int, valArrayRes: Int) {
    val keys = res.getStringArray(keyArrayRes)
    val values = res.getStringArray(valArrayRes)

    // The loop follows the key array, so a shorter value array throws and extra values are
    // ignored. A duplicate key keeps its last value.
    for (idx in keys.indices) {
        put(keys[idx], values[idx])
    }
}

fun HashMap<Int, String>.putAllInt(res: Resources, keyArrayRes: Int, valArrayRes: Int) {
    val keys = res.getIntArray(keyArrayRes)
    val values = res.getStringArray(valArrayRes)

    for (idx in keys.indices) {
        put(keys[idx], values[idx])
    }
}
