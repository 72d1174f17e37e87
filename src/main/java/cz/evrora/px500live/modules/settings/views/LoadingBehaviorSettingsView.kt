/*
 * A settings panel for automatic refresh, Wi-Fi only and the refresh interval, built on the
 * activity-scoped SettingsViewModel. While attached to a window it observes userSettings, and
 * render copies each value into the checkboxes, the interval seekbar and the card's lock. User
 * edits flow back through settingsViewModel.save, each copying the current settings with one field
 * changed. A seekbar position is an index into both intervals and intervalMinutes.
 */
package cz.evrora.px500live.modules.settings.views

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout

import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate
import cz.evrora.px500live.ext.setCheckedImmediate
import cz.evrora.px500live.modules.base.LockableCardView
import cz.evrora.px500live.modules.base.store.UserSettings
import cz.evrora.px500live.modules.settings.SettingsDetailActivity
import cz.evrora.px500live.modules.settings.viewmodel.SettingsViewModel

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class LoadingBehaviorSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The context must be a FragmentActivity, and the view model comes from that activity's
     * provider.
     */
    private var settingsViewModel: SettingsViewModel = ViewModelProviders.of(context as FragmentActivity).get(SettingsViewModel::class.java)

    /**
     * Position n on the seekbar shows intervals[n] and saves intervalMinutes[n].
     */
    private val intervals = listOf("30m", "1h", "2h", "4h")
    private val intervalMinutes = context.resources.getIntArray(R.array.interval_minutes)


    /**
     * These listeners are kept in fields so render can detach and reattach the same instances.
     */
    private val chAutomaticListener = { _: CompoundButton, checked: Boolean ->
        settingsViewModel.save { it.copy(automaticRefresh = checked) }
        Unit
    }
    private val chWifiOnlyListener = { _: CompoundButton, checked: Boolean ->
        settingsViewModel.save { it.copy(wifiOnly = checked) }
        Unit
    }


    init {
        inflate(R.layout.view_settings_loading_behavior, true)
        configIntervalSeekbar()
        configLockable()
    }

    private val settingsObserver = Observer<UserSettings> {
        it?.let { render(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The hosting activity, cast from context, is the lifecycle owner, so updates pause while
        // it is not started.
        settingsViewModel.userSettings.observe(context as LifecycleOwner, settingsObserver)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Observed again on the next attach, which renders the current settings.
        settingsViewModel.userSettings.removeObserver(settingsObserver)
    }

    private fun configLockable() {
        // The host must be a SettingsDetailActivity, or this cast throws when purchase is tapped.
        findViewById<LockableCardView>(R.id.lockableCardBehavior).setPurchaseListener { (context as SettingsDetailActivity).buy() }
    }

    private fun render(userSettings: UserSettings) {
        // For example, if interval equals intervalMinutes[1], the seekbar moves to position 1 and
        // shows "1h".
        val index = intervalMinutes.indexOf(userSettings.interval)
        findViewById<DiscreteSeekBar>(R.id.sbLoadingInterval).progress = index
        // Detach listeners so restoring the stored state does not trigger a save
        findViewById<CheckBox>(R.id.chAutomatic).setOnCheckedChangeListener(null)
        findViewById<CheckBox>(R.id.chWifiOnly).setOnCheckedChangeListener(null)
        findViewById<CheckBox>(R.id.chAutomatic).setCheckedImmediate(userSettings.automaticRefresh)
        findViewById<CheckBox>(R.id.chWifiOnly).setCheckedImmediate(userSettings.wifiOnly)
        findViewById<CheckBox>(R.id.chAutomatic).setOnCheckedChangeListener(chAutomaticListener)
        findViewById<CheckBox>(R.id.chWifiOnly).setOnCheckedChangeListener(chWifiOnlyListener)
        findViewById<LockableCardView>(R.id.lockableCardBehavior).locked = !userSettings.purchased
    }


    private fun configIntervalSeekbar() {
        val listener = object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
                // This runs on every step of a drag, so the label follows the thumb before
                // anything is saved.
                findViewById<CheckBox>(R.id.chAutomatic).setText(context.getString(R.string.setting_automatic_refresh_after, intervals[value]))
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {
                // Saving only when the drag ends stores one interval per gesture, not one per
                // step.
                settingsViewModel.save { it.copy(interval = intervalMinutes[seekBar.progress]) }
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {
            }
        }
        findViewById<DiscreteSeekBar>(R.id.sbLoadingInterval).setOnProgressChangeListener(listener)
        findViewById<DiscreteSeekBar>(R.id.sbLoadingInterval).setNumericTransformer(object : DiscreteSeekBar.NumericTransformer() {
            override fun transformToString(value: Int): String {
                return intervals[value]
            }

            override fun transform(value: Int): Int {
                return value
            }

            // The thumb shows the transformToString label instead of the raw position.
            override fun useStringTransform() = true

        })
        // The label starts at position 0, "30m", so the checkbox has text before the first render.
        listener.onProgressChanged( findViewById<DiscreteSeekBar>(R.id.sbLoadingInterval), 0, false)
    }


}
