/*
 * Each add keeps (count - 1)/count of the old average: count 3, avg 0, add(3) gives 1.
 */
package cz.evrora.px500live.modules.wallpaper

class Average(val count: Int) {

    var avg = 0f

    fun avg(): Float {
        return avg
    }

    fun reset() {
        avg = 0f
    }

    fun add(number: Float) {
        avg = (number + avg * (count - 1)) / count
    }

}
