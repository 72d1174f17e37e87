/*
 * One page of images from any source; counts default to zero.
 */
package cz.evrora.px500live.api.data

import android.support.annotation.Keep

@Keep
data class ImagesResponse(
        val totalPages: Int = 0,
        val totalItems: Int = 0,
        val photos : List<Image> = emptyList()
)
