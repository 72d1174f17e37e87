/*
 * Top-level JSON body, of which only the hits array is read.
 */
package cz.evrora.px500live.api.pixabay.data

data class PixabayResponse(val hits: List<PixabayImage>)
