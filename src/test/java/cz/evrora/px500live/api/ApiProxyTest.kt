/*
 * Checks that ApiProxy routes each settings source to its client, and that each client builds the
 * right request and maps the answer into Image values. All three clients share one MockWebServer
 * base URL. load saves changed settings through the app's store, queues an optional canned body
 * and calls the proxy synchronously. Each test then reads the recorded request and compares the
 * photo list.
 */
package cz.evrora.px500live.api

import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.api.flickr.ApiFlickr
import cz.evrora.px500live.api.pixabay.ApiPixabay
import cz.evrora.px500live.api.unsplash.ApiUnsplash
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.store.UserSettings

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiProxyTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val url = server.url("/").toString()
    /**
     * url("/") ends in a slash, which Retrofit needs as a base URL.
     */
    private val proxy = ApiProxy(ApiFlickr(app, url, "fkey"), ApiUnsplash(url, "ukey"), ApiPixabay(app, url, "pkey"))

    @After
    fun stop() = server.shutdown()

    /** Saves the settings through the app's store, lets the proxy list one page and returns it. */
    private fun load(change: (UserSettings) -> UserSettings, body: String? = null): List<Image> {
        val store = DependencyImpl.get().settingsStore
        store.saveUserSettings(change(store.getUserSettings()))
        // Without a body nothing is queued, as in the local-folder test, which expects no request.
        body?.let { server.enqueue(MockResponse().setBody(it)) }
        // Asks for page 1 with 100 per page and blocks until the Single completes.
        return proxy.getImagesBySettingsSingle(false, 1, 100).blockingGet().photos
    }

    @Test
    fun pixabaySearchesOneChosenCategory() {
        // nsfw = false should become safesearch=true, and the null tags give the name "Photo".
        val photos = load({ it.copy(source = "pixabay", feature = "popular", categoryFilter = true, categories = listOf("City"), nsfw = false) },
                """{"hits":[{"largeImageURL":"http://img/l.jpg","imageWidth":1,"imageHeight":1,"pageURL":"http://page","tags":null,"user":"ann"}]}""")

        // takeRequest blocks until the client's request has arrived.
        val request = server.takeRequest().requestUrl
        assertEquals("/api/", request.encodedPath())
        assertEquals(listOf("City", "true", "pkey"), listOf("q", "safesearch", "key").map { request.queryParameter(it) })
        assertEquals(listOf(Image(name = "Photo", user = "ann", url = "http://page", imageUrl = "http://img/l.jpg")), photos)
    }

    @Test
    fun flickrTakesFreshPhotosOfTheCategoryInTheirLargestSize() {
        // The first photo has url_o, so its original size wins; the second lacks url_o and a
        // title, so it gets url_l and "Photo".
        val photos = load({ it.copy(source = "flickr", feature = "fresh_today", categoryFilter = true, categories = listOf("City")) },
                """{"photos":{"photo":[
                    {"title":"Dusk","id":7,"owner":"o1","ownername":"bob","url_l":"http://img/l.jpg","height_l":1,"width_l":1,"url_o":"http://img/o.jpg"},
                    {"id":8,"owner":"o2","ownername":"cy","url_l":"http://img/l8.jpg","height_l":1,"width_l":1}]}}""")

        val request = server.takeRequest().requestUrl
        assertEquals(listOf("flickr.photos.search", "City", "fkey", "json", "1"),
                listOf("method", "tags", "api_key", "format", "nojsoncallback").map { request.queryParameter(it) })
        // min_upload_date is in seconds; the 60-second tolerance allows for the time between the
        // request and this line.
        val dayAgo = System.currentTimeMillis() / 1000 - 24 * 60 * 60
        assertTrue(Math.abs(request.queryParameter("min_upload_date")!!.toLong() - dayAgo) < 60)
        assertEquals(listOf(
                Image(id = "7", name = "Dusk", user = "bob", url = "https://www.flickr.com/photos/o1/7", imageUrl = "http://img/o.jpg"),
                Image(id = "8", name = "Photo", user = "cy", url = "https://www.flickr.com/photos/o2/8", imageUrl = "http://img/l8.jpg")), photos)
    }

    @Test
    fun unsplashSearchesTheTermWithTheKeyInTheHeader() {
        // A single term means the comma split yields one choice, so the random pick is certain.
        val photos = load({ it.copy(source = "unsplash", feature = "search", search = "harbour") },
                """[{"urls":{"full":"http://img/f.jpg"},"links":{"html":"http://page"},
                    "user":{"name":"Dee","username":"dee","links":{"html":"http://dee"}},"description":"Boats","location":{"title":"Oslo"}}]""")

        val request = server.takeRequest()
        assertEquals("Client-ID ukey", request.getHeader("Authorization"))
        assertEquals("/photos/random", request.requestUrl.encodedPath())
        assertEquals("harbour", request.requestUrl.queryParameter("query"))
        // The location title becomes the description; id stays at its default.
        assertEquals(listOf(Image(name = "Boats", user = "Dee", url = "http://page", imageUrl = "http://img/f.jpg", description = "Oslo")), photos)
    }

    @Test
    fun localFolderListsItsFilesAsPictures() {
        // An empty file is enough, since only its name and URI are checked.
        val file = folder.newFile("a.jpg")
        val photos = load({ it.copy(source = "local", localPath = folder.root.absolutePath) })

        // Both URLs are the file's file: URI.
        assertEquals(listOf(file.toURI().toString()), photos.map { it.imageUrl })
        assertEquals(photos.map { it.imageUrl }, photos.map { it.url })
        // A request count of zero shows the local source makes no HTTP call.
        assertEquals(0, server.requestCount)
    }
}
