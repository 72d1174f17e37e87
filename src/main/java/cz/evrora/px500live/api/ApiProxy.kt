/*
 * Sends each image request to one source picked by the saved user settings: Flickr, Unsplash,
 * Pixabay or a local folder. Settings are read from the shared dependency container on every call,
 * so a source change applies to the next request. Remote sources get the paging arguments
 * unchanged, while the local case builds its response from the folder's files.
 */
package cz.evrora.px500live.api

import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.api.data.ImagesResponse
import cz.evrora.px500live.api.flickr.ApiFlickr
import cz.evrora.px500live.api.pixabay.ApiPixabay
import cz.evrora.px500live.api.unsplash.ApiUnsplash
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.store.UserSettings
import io.reactivex.Single
import java.io.File

class ApiProxy(val flickr: ApiFlickr, val unsplash: ApiUnsplash,
               val pixabay: ApiPixabay) : Api {

    override fun getImagesBySettingsSingle(isPreview: Boolean, page: Int, rpp: Int): Single<ImagesResponse> {
        val settings = DependencyImpl.get().settingsStore.getUserSettings()
        // Any other source value, including one not set to a known name, falls through to Pixabay.
        when (settings.source) {
            "flickr" -> return flickr.getImagesBySettingsSingle(isPreview, page, rpp)
            "unsplash" -> return unsplash.getImagesBySettingsSingle(isPreview, page, rpp)
            "local" -> return loadLocal(settings, isPreview, page, rpp)
            else -> return pixabay.getImagesBySettingsSingle(isPreview, page, rpp)
        }
    }

    /**
     * Lists the files of the local folder as images.
     */
    private fun loadLocal(settings: UserSettings, preview: Boolean, page: Int, rpp: Int): Single<ImagesResponse> {
        return Single.create {
            val images = File(settings.localPath)
            // Each file becomes an Image with url and imageUrl both set to its file URI, e.g.
            // cat.jpg gives file:/…/cat.jpg.
            val photos = images.listFiles()
                    .map { file ->
                        Image(
                                file.name,
                                url = file.toURI().toString(),
                                imageUrl = file.toURI().toString()
                        )
                    }
            // Only photos is set, so totalPages and totalItems stay 0.
            it.onSuccess(ImagesResponse(photos = photos))
        }
    }
}
