/*
 * Checks MainActivity's tab labels, its prompt to set the live wallpaper, and its open-source menu
 * item. Each test instance gets an activity that has been built and taken through setup.
 * Activities started by clicks are read back from the Robolectric shadow. The second test makes
 * this app's service the active wallpaper component, then pauses and resumes so the prompt is
 * checked again.
 */
package cz.evrora.px500live.modules.main

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.support.design.widget.TabLayout
import android.view.View
import com.mikepenz.aboutlibraries.ui.LibsActivity
import cz.evrora.px500live.R
import cz.evrora.px500live.modules.wallpaper.Px500WallpaperService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit creates a new instance for every test, so each test gets its own freshly set-up
     * controller and activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @Test
    fun showsBothTabsAndPromptWhoseButtonPreviewsTheWallpaper() {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Labels are read from every tab in order, and exactly two are expected.
        assertEquals(listOf("History", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.containerSetWallpaper).visibility)

        // The button should ask the system to change the live wallpaper, naming this app's
        // wallpaper service as the component.
        activity.findViewById<View>(R.id.btnSetWallpaper).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(ComponentName(activity, Px500WallpaperService::class.java),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    }

    @Test
    fun promptHidesOnResumeOnceThisWallpaperIsActive() {
        // The setWallpaperComponent call below needs this permission granted to the shadow
        // application.
        shadowOf(activity.application).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        (activity.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager)
                .setWallpaperComponent(ComponentName(activity, Px500WallpaperService::class.java))

        // Pausing and resuming lets the activity look at the active wallpaper again, and the
        // prompt's visibility should follow it.
        controller.pause().resume()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.containerSetWallpaper).visibility)
    }

    @Test
    fun openSourceItemOpensLibrariesScreen() {
        // The open-source menu item should start the library list screen from the about-libraries
        // library.
        shadowOf(activity).clickMenuItem(R.id.openSource)

        assertEquals(LibsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
