/*
 * Drives the photo source settings view inside SettingsDetailActivity under Robolectric, with
 * native graphics. open() stores the local source pointing at a temporary folder with an empty
 * search, then builds the activity and idles the main looper. Every test reads and changes widgets
 * through view() and checks the settings store afterwards. One test points the dependency
 * container's API proxy at clients for a MockWebServer, and another follows the folder picker
 * activity round trip through its result. The preview test polls the looper while a picture from
 * the temporary folder loads asynchronously.
 */
package cz.evrora.px500live.modules.settings.views

import android.app.Activity
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import cz.evrora.folderpicker.FolderPickerActivity
import cz.evrora.px500live.R
import cz.evrora.px500live.api.ApiProxy
import cz.evrora.px500live.api.flickr.ApiFlickr
import cz.evrora.px500live.api.pixabay.ApiPixabay
import cz.evrora.px500live.api.unsplash.ApiUnsplash
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.store.SettingsStoreImpl
import cz.evrora.px500live.modules.settings.SettingsDetailActivity
import cz.evrora.px500live.modules.wallpaper.photo

import java.io.File

import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoStreamSettingsViewTest {

    /**
     * A fresh temporary directory for each test, used as the local folder source.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Local HTTP server whose base url the web API clients are pointed at.
     */
    private val server = MockWebServer()
    private val store get() = DependencyImpl.get().settingsStore
    /**
     * Assigned by open(), which every test calls before using view().
     */
    private lateinit var activity: SettingsDetailActivity

    @After
    fun stop() = server.shutdown()

    /** Opens the photo-source settings over the local folder source. */
    private fun open() {
        // Spinners report a selection as the platform does, with the selected row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // The temporary folder and an empty search make the screen open on the local folder rows.
        store.saveUserSettings(store.getUserSettings().copy(source = "local", localPath = folder.root.absolutePath, search = ""))
        // No intent extra is given, so the screen opens with its default view type, which these
        // tests expect to be the photo source settings.
        activity = Robolectric.buildActivity(SettingsDetailActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Generic finder, so callers name the view type at the call site.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    @Test
    fun choosingSourceSavesItAndShowsItsRows() {
        // Previews of a web source come from the local server.
        val app = RuntimeEnvironment.getApplication()
        val url = server.url("/").toString()
        // Replaces the static singleton with a copy whose API proxy talks only to the local
        // server, so choosing a web source sends no requests anywhere else.
        ReflectionHelpers.setStaticField(DependencyImpl::class.java, "INSTANCE", DependencyImpl.get().copy(
                api = ApiProxy(ApiFlickr(app, url, "k"), ApiUnsplash(url, "k"), ApiPixabay(app, url, "k"))))
        open()
        // On the local source the feed group is hidden and the folder row is shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.groupFeed, R.id.llLocalFolder).map { view<View>(it).visibility })

        // Position 1 of the sources spinner is expected to be flickr.
        view<Spinner>(R.id.spSources).setSelection(1)
        idle()

        assertEquals("flickr", store.getUserSettings().source)
        // A web source shows the feed and content groups and hides the folder row.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
                listOf(R.id.groupFeed, R.id.groupContent, R.id.llLocalFolder).map { view<View>(it).visibility })
    }

    @Test
    fun searchIsSavedFromThreeCharacters() {
        open()
        val search = view<EditText>(R.id.edSearch)

        // No idle is needed, so the check takes effect as the text changes. Two characters set an
        // error on the field and leave the stored search empty.
        search.setText("ab")
        assertEquals(activity.getString(R.string.SearchError), search.error)
        assertEquals("", store.getUserSettings().search)

        search.setText("abc")
        assertNull(search.error)
        assertEquals("abc", store.getUserSettings().search)
    }

    @Test
    fun userFeedIsShownAndKeptAfterRestart() {
        // Stored before opening, so the screen starts on a user feed.
        store.saveUserSettings(store.getUserSettings().copy(feature = "user_friends"))
        open()

        // Opening the screen must not overwrite the feature while it sets up the spinners.
        assertEquals("user_friends", store.getUserSettings().feature)
        assertTrue(view<RadioButton>(R.id.rbUser).isChecked)
        // user_friends is expected at position 1 of the user feed spinner.
        assertEquals(1, view<Spinner>(R.id.spUserFeature).selectedItemPosition)
        // A separate store instance reads the value back, which shows it was written to storage
        // and not only held in this screen.
        assertEquals("user_friends", SettingsStoreImpl(activity).getUserSettings().feature)
    }

    @Test
    fun categoryChoiceIsSaved() {
        open()
        val spinner = view<MultichoiceSpinner>(R.id.spCategory)
        // Landscapes is the category list the screen starts with.
        assertEquals(listOf("Landscapes"), store.getUserSettings().categories)

        spinner.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 2 of the multichoice dialog is expected to be City, and it is added to the existing
        // choice rather than replacing it.
        dialog.listView.performItemClick(null, 2, 2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Both the stored list and the spinner text come out in the order City, Landscapes.
        assertEquals(listOf("City", "Landscapes"), store.getUserSettings().categories)
        assertEquals("City, Landscapes", spinner.selectedItem)
    }

    @Test
    fun previewsLoadFromChosenSource() {
        // An 8x8 image is the only picture in the folder, so only the first preview should fill.
        folder.newFile("a.jpg").writeBytes(photo(8, 8))
        open()
        val preview = view<ImageView>(R.id.im1)

        // Polls up to 100 times with 20 ms sleeps, about two seconds in all, idling the looper
        // each time so a result posted back from the load is delivered.
        for (i in 0 until 100) {
            if (preview.drawable != null) break
            Thread.sleep(20)
            idle()
        }
        assertNotNull(preview.drawable)
        // The second preview stays empty because the folder holds a single file.
        assertNull(view<ImageView>(R.id.im2).drawable)
    }

    @Test
    fun pickedFolderIsSavedAsLocalPath() {
        // Pics is created under external storage so the folder picker has it to list.
        val pictures = File(Environment.getExternalStorageDirectory(), "Pics").apply { mkdirs() }
        open()

        view<TextView>(R.id.tvPickFolder).performClick()
        // The picker is started for a result, and its intent is replayed into a real
        // FolderPickerActivity so the picker itself can be driven.
        val started = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FolderPickerActivity::class.java, started.intent).setup().get()
        idle()
        val folders = picker.findViewById<RecyclerView>(R.id.rvFolders)
        (0 until folders.childCount).map { folders.getChildAt(it) as TextView }.first { it.text == "Pics" }.performClick()
        picker.findViewById<View>(R.id.btnSelect).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's result is passed to the settings activity explicitly, together with the
        // original request intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
        // Both the stored path and the label should show the absolute path of the picked folder.
        assertEquals(pictures.absolutePath, store.getUserSettings().localPath)
        assertEquals(pictures.absolutePath, view<TextView>(R.id.tvPickFolder).text.toString())
    }
}
