/*
 * Checks the settings summaries and the effect controls through the real screens under
 * Robolectric. Tests write UserSettings into the shared store, open MainActivity, SettingsActivity
 * or SettingsDetailActivity, and idle the main looper. They then read each card's summary text
 * from the SettingsFragment's RecyclerView in adapter order. The Customize buttons and the login
 * callback are checked by the activity intent they start and the view type extra it carries. The
 * effect test taps a filter row and moves two seek bars, then reads filter, strength and blur back
 * from the store.
 */
package cz.evrora.px500live.modules.settings

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cz.evrora.px500live.R
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.store.UserSettings
import cz.evrora.px500live.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Tall enough to lay out every settings card. */
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * This is a getter, so every read goes through whatever dependency container is current.
     */
    private val store get() = DependencyImpl.get().settingsStore

    /**
     * Applies the change to the currently stored settings and saves the result, so any field not
     * named keeps its stored value.
     */
    private fun save(change: (UserSettings) -> UserSettings) = store.saveUserSettings(change(store.getUserSettings()))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles first so the fragment's list has its data before the view is fetched.
     */
    private fun cards(activity: FragmentActivity): RecyclerView {
        idle()
        return activity.supportFragmentManager.fragments.first { it is SettingsFragment }.view!!
                .findViewById(R.id.recyclerView)
    }

    /**
     * Returns one summary per adapter item, read from each holder's tvValue. The !! fails the test
     * if a card was not laid out.
     */
    private fun summaries(cards: RecyclerView) = (0 until cards.adapter!!.itemCount).map {
        cards.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvValue).text.toString()
    }

    /** Customize on the card at [position] starts the detail screen for [type]. */
    private fun assertCustomizeOpens(activity: FragmentActivity, cards: RecyclerView, position: Int, type: Int) {
        cards.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnCustomize).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsDetailActivity::class.java.name, intent.component!!.className)
        // The default is -1, so a missing extra fails the comparison.
        assertEquals(type, intent.getIntExtra(EXTRA_VIEW_TYPE, -1))
    }

    @Test
    fun settingsTabSummarisesSavedSettings() {
        // These settings are expected to yield three summaries: the source card, the effect card
        // and the loading card, in that order.
        save { it.copy(source = "pixabay", feature = "fresh_today", categoryFilter = true, categories = listOf("City", "Nature"),
                nsfw = true, filter = "sepia", filterStrength = 40, blur = 3, screenFit = "fixed",
                automaticRefresh = true, interval = 60, wifiOnly = true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cards = cards(activity)

        // An interval of 60 minutes is shown as 1 hour, the filter key sepia as "Sepia filter at
        // 40%", and the feature key fresh_today as "Fresh today".
        assertEquals(listOf("Feed: Fresh today\nCategories: City, Nature\nNSFW included",
                "Sepia filter at 40%\nBlur: 3\nMovement: Fixed",
                "New photo every 1 hour\nWi-Fi only"), summaries(cards))
        // Position 1 is the effect card, so its Customize button opens the effect detail type.
        assertCustomizeOpens(activity, cards, 1, TYPE_PHOTO_EFFECT)
    }

    @Test
    fun settingsScreenSummarisesLocalFolderPlainEffectAndManualRefresh() {
        // A local source is summarised as its folder path, and no_filter with a blur of 0 is
        // expected to print just "No filter".
        save { it.copy(source = "local", localPath = "/sdcard/Pictures", filter = "no_filter", blur = 0,
                screenFit = "parallax", automaticRefresh = false, wifiOnly = true) }
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val cards = cards(activity)

        // With automatic refresh off, the loading card reads "Manual refresh" and the wifiOnly
        // flag is not shown.
        assertEquals(listOf("Local folder:\n/sdcard/Pictures", "No filter\nMovement: Parallax", "Manual refresh"),
                summaries(cards))
        // Position 2 is the loading card, so it opens the loading detail type.
        assertCustomizeOpens(activity, cards, 2, TYPE_PHOTO_LOADING)
    }

    @Test
    fun effectSettingsSaveFilterTapAndSeekBars() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsDetailActivity::class.java)
                .putExtra(EXTRA_VIEW_TYPE, TYPE_PHOTO_EFFECT)
        val activity = Robolectric.buildActivity(SettingsDetailActivity::class.java, intent).setup().get()
        idle()

        val filters = activity.findViewById<RecyclerView>(R.id.rvFilter)
        // The index of the sepia key in filters_keys is taken as the adapter position of its row.
        val sepia = activity.resources.getStringArray(R.array.filters_keys).indexOf("sepia")
        filters.findViewHolderForAdapterPosition(sepia)!!.itemView.performClick()
        idle()
        // Setting progress alone is not treated as saving. The stop-tracking callback afterwards
        // imitates releasing the bar, and the store is checked only after that.
        for ((bar, value) in listOf(R.id.sbFilterAmount to 70, R.id.sbBlurAmount to 5)) {
            val seekBar = activity.findViewById<SeekBar>(bar)
            seekBar.progress = value
            shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
            idle()
        }

        assertEquals(Triple("sepia", 70, 5), store.getUserSettings().run { Triple(filter, filterStrength, blur) })
        // The tapped row should be shown as selected.
        assertTrue(filters.findViewHolderForAdapterPosition(sepia)!!.itemView.isSelected)
        // The filter amount label shows the strength as plain digits.
        assertEquals("70", activity.findViewById<TextView>(R.id.tvFilterAmount).text.toString())
    }

    @Test
    fun loginCallbackOpensPhotoSourceSettingsAndFinishes() {
        // Setup alone should make the login callback start the photo source settings and then
        // finish itself.
        val activity = Robolectric.buildActivity(LoginCallbackActivity::class.java).setup().get()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(TYPE_PHOTO_STREAM, intent.getIntExtra(EXTRA_VIEW_TYPE, -1))
        assertTrue(activity.isFinishing)
    }
}
