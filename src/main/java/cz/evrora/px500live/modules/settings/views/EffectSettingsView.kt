/*
 * Renders and edits the effect-related user settings: the filter, its strength, the blur amount
 * and the screen fit. It shares the host activity's SettingsViewModel, observes its userSettings
 * only while attached to a window, and pushes each value into the two adapters and two seek bars
 * through render. User changes go back through settingsViewModel.save with a copy of the current
 * settings, so the saved value returns through the observer and is rendered again. The filter and
 * blur cards are locked until the settings say the user has purchased, and tapping either card
 * calls buy on the host.
 */
package cz.evrora.px500live.modules.settings.views

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar
import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate
import cz.evrora.px500live.modules.base.store.UserSettings
import cz.evrora.px500live.modules.settings.SettingsDetailActivity
import cz.evrora.px500live.modules.settings.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.view_settings_effects.view.*

class EffectSettingsView @JvmOverloads
/**
 * The context is cast to FragmentActivity, LifecycleOwner and SettingsDetailActivity, so this view
 * only works when hosted directly by a SettingsDetailActivity.
 */
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

  private lateinit var effectAdapter: EffectAdapter
  private lateinit var movementAdapter: MovementAdapter
  private var settingsViewModel: SettingsViewModel

  // Both adapters are created here, and the observer is only registered on attach, so render never
  // runs before effectAdapter and movementAdapter are initialized.
  init {
    settingsViewModel = ViewModelProviders.of(context as FragmentActivity).get(SettingsViewModel::class.java)
    inflate(R.layout.view_settings_effects, true)
    configMovementAdapter()
    configEffectAdapter()
    configEffectSeekbar()
    configBlurSeekbar()
    configLockable()
  }



  // Null settings are skipped, so the controls keep whatever they last showed.
  private val settingsObserver = Observer<UserSettings> { userSettings -> if (userSettings != null) render(userSettings) }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    settingsViewModel.userSettings.observe(context as LifecycleOwner, settingsObserver)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Observed again on the next attach, which renders the current settings.
    settingsViewModel.userSettings.removeObserver(settingsObserver)
  }

  private fun configLockable() {
    lockableCardEffects.setPurchaseListener{(context as SettingsDetailActivity).buy()}
    lockableCardBlur.setPurchaseListener { (context as SettingsDetailActivity).buy() }
  }

  private fun render(userSettings: UserSettings) {
    effectAdapter.select(userSettings.filter)
    movementAdapter.select(userSettings.screenFit)
    // Setting progress in code calls onProgressChanged with fromUser false, which only updates the
    // number label.
    sbFilterAmount.progress = userSettings.filterStrength
    effectAdapter.strength = userSettings.filterStrength

    sbBlurAmount.progress = userSettings.blur

    lockableCardEffects.locked = !userSettings.purchased
    lockableCardBlur.locked = !userSettings.purchased
  }

  private fun configEffectSeekbar() {
    val progressChanged = object : SeekBar.OnSeekBarChangeListener {
      @SuppressLint("SetTextI18n")
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only a user drag redraws the preview grid at the new strength while dragging; nothing is
        // saved until the drag ends.
        if (fromUser) {
          effectAdapter.strength = progress
          effectAdapter.notifyDataSetChanged()
        }
        tvFilterAmount.text = progress.toString()
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?) {
        //ignore
      }

      // Saving only on release gives one save per drag instead of one per step.
      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) return
        settingsViewModel.save { it.copy(filterStrength = seekBar.progress) }
      }
    }

    sbFilterAmount.setOnSeekBarChangeListener(progressChanged)
    // Shows "0" in the label until the first render sets the real progress.
    progressChanged.onProgressChanged(null, 0, false)

  }

  private fun configBlurSeekbar() {
    val progressChanged = object : SeekBar.OnSeekBarChangeListener {
      @SuppressLint("SetTextI18n")
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvBlurAmount.text = progress.toString()
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?) {
        //ignore
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) return
        settingsViewModel.save { it.copy(blur = seekBar.progress) }
      }
    }

    sbBlurAmount.setOnSeekBarChangeListener(progressChanged)
    // Shows "0" in the blur label until the first render.
    progressChanged.onProgressChanged(null, 0, false)
  }


  fun configMovementAdapter() {
    rvMovement.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    val values = resources.getStringArray(R.array.screen_fit)
    val keys = resources.getStringArray(R.array.screen_fit_keys)
    // Display names and keys are paired by index, so the keys array must be at least as long as
    // the names array, or mapIndexed throws.
    val filters: List<NamedValue> = values.mapIndexed{index, s -> NamedValue(s, keys[index])}
    // The callback saves the tapped item's key as screenFit, and the change reaches the adapter
    // again through render.
    movementAdapter = MovementAdapter(filters, "fixed") {
      screenFit -> settingsViewModel.save { it.copy(screenFit = screenFit) }
    }

    rvMovement.adapter = movementAdapter
  }

  fun configEffectAdapter() {
    // Filter previews are laid out in a vertical grid with four columns.
    rvFilter.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
    val values = resources.getStringArray(R.array.filters)
    val keys = resources.getStringArray(R.array.filters_keys)
    val filters: List<NamedValue> = values.mapIndexed{index, s -> NamedValue(s, keys[index])}
    effectAdapter = EffectAdapter(filters, "no_filter") {
      filter -> settingsViewModel.save { it.copy(filter = filter) }
    }

    rvFilter.adapter = effectAdapter

  }

}
