/*
 * Shows one settings editor, picked by an int type passed in the launching intent. It shares a
 * SettingsViewModel, which survives configuration changes, with a PurchaseDelegate whose listener
 * locks or unlocks views through that model. Activity results go first to the delegate, then to
 * the editor view if it observes results. The delegate is released when the activity is destroyed.
 */
package cz.evrora.px500live.modules.settings

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import cz.evrora.px500live.R
import cz.evrora.px500live.modules.base.PurchaseDelegate
import cz.evrora.px500live.modules.settings.viewmodel.SettingsViewModel
import cz.evrora.px500live.modules.settings.views.EffectSettingsView
import cz.evrora.px500live.modules.settings.views.LoadingBehaviorSettingsView
import cz.evrora.px500live.modules.settings.views.PhotoStreamSettingsView

/**
 * Intent extra key that holds the view type.
 */
const val EXTRA_VIEW_TYPE = "type"

const val REQ_DIRECTORY = 1000
/**
 * These type values are shared with SettingsAdapter cards and LoginCallbackActivity.
 */
const val TYPE_PHOTO_STREAM = 0
const val TYPE_PHOTO_EFFECT = 1
const val TYPE_PHOTO_LOADING = 2
const val TYPE_PHOTO_GESTURES = 3


class SettingsDetailActivity : AppCompatActivity() {

    /**
     * The listener reads settingsViewModel only when it is called, so it relies on onCreate having
     * assigned it.
     */
    private val unlockListener = object : PurchaseDelegate.UnlockListener {
        override fun unlockViews() = settingsViewModel.unlockViews()

        override fun lockViews() = settingsViewModel.lockViews()
    }
    private lateinit var purchaseDelegate: PurchaseDelegate

    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var settingsView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_detail)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        setTitle(R.string.Settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        // A missing extra defaults to 0, the photo stream type.
        settingsView = initView(intent.getIntExtra(EXTRA_VIEW_TYPE, 0))
        findViewById<FrameLayout>(R.id.container).apply {
            addView(settingsView)
        }

        // The delegate is created last, after settingsViewModel is set, so its listener reaches an
        // initialised property.
        purchaseDelegate = PurchaseDelegate(this, unlockListener)
    }

    /**
     * TYPE_PHOTO_GESTURES or an unknown type gives an empty View.
     */
    fun initView(type: Int): View = when (type) {
        TYPE_PHOTO_STREAM -> PhotoStreamSettingsView(this)
        TYPE_PHOTO_EFFECT -> EffectSettingsView(this)
        TYPE_PHOTO_LOADING -> LoadingBehaviorSettingsView(this)
        else -> View(this)
    }

    /**
     * Every result goes to both receivers whatever its request code, and each receiver filters for
     * itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        purchaseDelegate.onActivityResult(requestCode, resultCode, data)
        (settingsView as? ActivityResultObserver)?.let {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun buy() {
        purchaseDelegate.buy()
    }

    override fun onDestroy() {
        super.onDestroy()
        purchaseDelegate.release()
    }

    // events

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow acts as back; other items are not handled.
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    companion object {
        fun start(context: Context, type: Int) {
            val intent = Intent(context, SettingsDetailActivity::class.java)
            intent.putExtra(EXTRA_VIEW_TYPE, type)
            // CLEAR_TOP clears activities stacked above an existing instance. NEW_TASK lets a
            // context that is not an Activity start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
