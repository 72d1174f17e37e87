/*
 * Contract for loading one page of images as a Single.
 */
package cz.evrora.px500live.api

import cz.evrora.px500live.api.data.ImagesResponse
import io.reactivex.Single

interface Api{

    fun getImagesBySettingsSingle(isPreview: Boolean, page: Int, rpp: Int) : Single<ImagesResponse>
}
