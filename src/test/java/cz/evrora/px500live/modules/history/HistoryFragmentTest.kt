/*
 * Drives the history tab through a real MainActivity under Robolectric. Each test builds the
 * activity, idles the main looper so queued work settles, and then reads the HistoryFragment's
 * RecyclerView and empty-state card. Records are written through the shared history store before
 * the view exists or while it is detached. The arch task executor is swapped so disk and
 * main-thread work run inline on the test thread, and it is restored after each test. The checks
 * cover the empty state, the card's text and buttons, and a view that is rebuilt after a detach.
 */
package cz.evrora.px500live.modules.history

import android.arch.core.executor.ArchTaskExecutor
import android.arch.core.executor.TaskExecutor
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.R
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {

    /**
     * Fixture record: the card shows its name and user, Visit opens its url, and Set passes on its
     * url and name.
     */
    private val image = Image(name = "Green hills", user = "Ann", url = "https://example.com/photos/1")

    /** Room's queries and LiveData posts run at once on the test thread. */
    @Before
    fun runArchTasksNow() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        // Running the runnable inline means each Room query has finished by the time the call
        // returns.
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        override fun postToMainThread(runnable: Runnable) = runnable.run()
        // Reporting the main thread lets LiveData's main-thread checks pass when they are reached
        // from the inline disk work.
        override fun isMainThread() = true
    })

    /**
     * Clearing the delegate puts back the default executor, so the inline one is not used after
     * this test.
     */
    @After
    fun restoreArchTasks() = ArchTaskExecutor.getInstance().setDelegate(null)

    /**
     * Returns the activity together with the history fragment's root view. The looper idle lets
     * posted work such as adapter updates run before callers inspect the list. The view is
     * asserted non-null, so setup must already have created the tab.
     */
    private fun openHistory(): Pair<MainActivity, View> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.fragments.first { it is HistoryFragment }.view!!
    }

    /**
     * Item view at adapter position 0. The !! fails the test if no laid-out holder exists there,
     * for example when no record reached the adapter.
     */
    private fun card(view: View) =
            view.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun showsEmptyCardWithoutRecords() {
        val (_, view) = openHistory()

        // With an empty store the adapter has zero items and the empty card is visible.
        assertEquals(0, view.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.emptyCardView).visibility)
    }

    @Test
    fun listsSavedRecordsAndActsOnThem() {
        // Saving before the activity starts means the fragment's first query already returns this
        // record.
        DependencyImpl.get().historyStore.saveHistoryRecord(image, File("/photos/hills.jpg"))
        val (activity, view) = openHistory()
        val card = card(view)

        // With one record the empty card must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, view.findViewById<View>(R.id.emptyCardView).visibility)
        assertEquals("Green hills", card.findViewById<TextView>(R.id.tvTitle).text)
        // The user line is expected with a "by " prefix, so the card formats the user name rather
        // than showing it raw.
        assertEquals("by Ann", card.findViewById<TextView>(R.id.tvUser).text)

        // Visit should start a VIEW intent on the image's url, which is read back from the
        // shadow's started activities.
        card.findViewById<View>(R.id.btnVisit).performClick()
        val visit = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, visit.action)
        assertEquals(Uri.parse(image.url), visit.data)

        // Subscribing before the click captures the image that Set pushes into the app-wide relay.
        val selected = (activity.application as PxLiveApp).imageSelectionRelay.test()
        card.findViewById<View>(R.id.btnSet).performClick()
        // The pushed image keeps the record's url and name and points imageUrl at the saved file
        // as a file URI. Here /photos/hills.jpg becomes file:/photos/hills.jpg, with a single
        // slash.
        selected.assertValue { it.url == image.url && it.name == image.name && it.imageUrl == "file:/photos/hills.jpg" }
    }

    @Test
    fun viewMadeAgainShowsRecordsSavedWhileItWasGone() {
        // The fragment is detached and then attached again, so its view is destroyed and recreated
        // while the fragment instance survives.
        val (activity, _) = openHistory()
        val fragments = activity.supportFragmentManager
        val fragment = fragments.fragments.first { it is HistoryFragment }

        // commitNow applies each transaction at once, so the save below falls strictly between
        // destroying the view and creating it again.
        fragments.beginTransaction().detach(fragment).commitNow()
        DependencyImpl.get().historyStore.saveHistoryRecord(image, File("/photos/hills.jpg"))
        fragments.beginTransaction().attach(fragment).commitNow()
        // Idling lets the recreated view's observers deliver the record that was saved while it
        // was detached.
        shadowOf(Looper.getMainLooper()).idle()

        // fragment.view is now the recreated view, so this shows that the new view picked up the
        // record instead of a stale empty state.
        assertEquals(View.GONE, fragment.view!!.findViewById<View>(R.id.emptyCardView).visibility)
        assertEquals("Green hills", card(fragment.view!!).findViewById<TextView>(R.id.tvTitle).text)
    }
}
