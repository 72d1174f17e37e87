/*
 * Helpers for wallpaper tests: photo builds an encoded picture of one colour, and serve answers
 * the app's Pixabay requests from a MockWebServer and swaps the app-wide dependency so its api
 * talks to that server.
 */
package cz.evrora.px500live.modules.wallpaper

import android.graphics.Bitmap
import android.graphics.Color
import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.api.pixabay.ApiPixabay
import cz.evrora.px500live.dependency.DependencyImpl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream

fun photo(width: Int, height: Int, color: Int = Color.RED): ByteArray {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    // JPEG is lossy, so decoded pixels may differ slightly from color.
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
    return out.toByteArray()
}

/**
 * Points the app's Pixabay source at server, which lists one photo (an error when listing is
 * false) and serves picture as it (dropping the connection when it is null).
 */
fun serve(app: PxLiveApp, server: MockWebServer, picture: ByteArray?, listing: Boolean = true) {
    server.setDispatcher(object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = when {
            // Branch order matters: with listing false, an /api/ request falls through to the 500
            // branch, as does any path other than the photo.
            request.path.startsWith("/api/") && listing -> MockResponse().setBody(
                    """{"hits":[{"largeImageURL":"${server.url("/photo.jpg")}","imageWidth":1,"imageHeight":1,""" +
                            """"pageURL":"${server.url("/page/${server.requestCount}")}","tags":"sea","user":"ann"}]}""")
            request.path != "/photo.jpg" -> MockResponse().setResponseCode(500)
            picture != null -> MockResponse().setBody(Buffer().write(picture))
            else -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        }
    })
    val dependency = DependencyImpl.get()
    // copy keeps every other dependency and replaces only api, and the result overwrites the
    // static INSTANCE field through reflection.
    ReflectionHelpers.setStaticField(DependencyImpl::class.java, "INSTANCE",
            dependency.copy(api = ApiPixabay(app, server.url("/").toString(), "key")))
}
