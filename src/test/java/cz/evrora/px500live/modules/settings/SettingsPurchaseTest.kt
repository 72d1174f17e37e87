/*
 * Exercises the locked settings cards on the detail screen against in-app billing under
 * Robolectric. Each test stores a purchased flag, opens SettingsDetailActivity for one view type,
 * and idles the main looper so that billing and the stored settings reach the screen. A card
 * counts as locked while its Buy button is present. A static test purchase on IabHelper, set
 * through reflection, decides what the purchase flow returns, so it is cleared after every test.
 * The last test drives the loading controls and checks that each change is written to the settings
 * store.
 */
package cz.evrora.px500live.modules.settings

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar

import cz.evrora.px500live.R
import cz.evrora.px500live.billing.Consts
import cz.evrora.px500live.billing.IabHelper
import cz.evrora.px500live.billing.Purchase
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.LockableCardView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsPurchaseTest {

    /**
     * This is a getter, so every read goes through whatever dependency container is current.
     */
    private val store get() = DependencyImpl.get().settingsStore

    /**
     * Resets the static field so that a purchase set by one test does not change what billing
     * returns in the next.
     */
    @After
    fun clearTestPurchase() = ReflectionHelpers.setStaticField(IabHelper::class.java, "testPurchase", null)

    /** Opens a settings screen over stored settings and lets billing and the settings answer. */
    private fun open(type: Int, purchased: Boolean = false): SettingsDetailActivity {
        // The stored purchased flag is seeded first, so the screen starts from it before billing
        // answers.
        store.saveUserSettings(store.getUserSettings().copy(purchased = purchased))
        val intent = Intent(RuntimeEnvironment.getApplication(), SettingsDetailActivity::class.java)
                .putExtra(EXTRA_VIEW_TYPE, type)
        val activity = Robolectric.buildActivity(SettingsDetailActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks have completed before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Locked shows the overlay with its Buy button over the card. */
    private fun buyButton(activity: SettingsDetailActivity, card: Int): Button? =
            activity.findViewById<LockableCardView>(card).findViewById(R.id.btnBuy)

    @Test
    fun unpaidInventoryLocksEffectCardsAndBuyingLeavesThemLocked() {
        // A purchase recorded earlier is taken back when the store holds none.
        val activity = open(TYPE_PHOTO_EFFECT, purchased = true)

        // The flag was seeded as purchased but is expected to be false after opening, and both
        // effect cards still show their Buy buttons.
        assertFalse(store.getUserSettings().purchased)
        assertNotNull(buyButton(activity, R.id.lockableCardBlur))
        // Clicking Buy with no test purchase set should leave the flag false and every card
        // locked.
        buyButton(activity, R.id.lockableCardEffects)!!.performClick()
        idle()

        assertFalse(store.getUserSettings().purchased)
        assertNotNull(buyButton(activity, R.id.lockableCardEffects))
        assertNotNull(buyButton(activity, R.id.lockableCardBlur))
    }

    @Test
    fun purchaseWithBadSignatureKeepsBehaviourCardLocked() {
        // The purchase is for the unlock product, with a JSON body naming that product and a
        // signature the test expects to fail verification.
        ReflectionHelpers.setStaticField(IabHelper::class.java, "testPurchase", Purchase(Consts.UNLOCK_PRODUCT_ID,
                "{\"productId\":\"${Consts.UNLOCK_PRODUCT_ID}\"}", "c2lnbmF0dXJl"))
        val activity = open(TYPE_PHOTO_LOADING, purchased = true)

        // The failing signature means even the purchase stored earlier is dropped when the screen
        // opens.
        assertFalse(store.getUserSettings().purchased)
        // The purchase flow now ends with that purchase; its signature still does not verify.
        buyButton(activity, R.id.lockableCardBehavior)!!.performClick()
        idle()

        assertFalse(store.getUserSettings().purchased)
        assertNotNull(buyButton(activity, R.id.lockableCardBehavior))
        // The test also expects the failed verification to show no toast.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun movingIntervalAndTickingBoxesSaveLoadingBehaviour() {
        val activity = open(TYPE_PHOTO_LOADING)
        val seekBar = activity.findViewById<SeekBar>(R.id.sbLoadingInterval)
        val before = store.getUserSettings()

        // A tap a third of the way along the track moves to position 1 of 0..3.
        val x = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) / 3f
        // Tapping at mid-height keeps the touch inside the bar's bounds.
        val y = seekBar.height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and an up 10 ms apart at the same point make a tap, which moves the seek bar
        // straight to that position.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()

        assertEquals(1, seekBar.progress)
        // Position 1 maps through the interval_minutes array, so the saved interval is that
        // array's second entry.
        assertEquals(activity.resources.getIntArray(R.array.interval_minutes)[1], store.getUserSettings().interval)

        // A save starts from the settings last delivered to the screen: let each one arrive first.
        activity.findViewById<CheckBox>(R.id.chAutomatic).performClick()
        idle()
        activity.findViewById<CheckBox>(R.id.chWifiOnly).performClick()
        idle()

        // Each checkbox flips its stored flag relative to the value read before, so both separate
        // saves must survive.
        assertEquals(!before.automaticRefresh, store.getUserSettings().automaticRefresh)
        assertEquals(!before.wifiOnly, store.getUserSettings().wifiOnly)
    }
}
