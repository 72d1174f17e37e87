/*
 * Hosts SettingsFragment inside a toolbar layout and offers a static helper that opens a settings
 * detail screen.
 */
package cz.evrora.px500live.modules.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import cz.evrora.px500live.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        setTitle(R.string.Settings)
        // The fragment manager restores the fragment after recreation, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, SettingsFragment())
                    .commit()
        }
    }

    companion object {
        /**
         * Opens SettingsDetailActivity, not this class, and adds no intent flags, unlike
         * SettingsDetailActivity.start.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, SettingsDetailActivity::class.java)
            intent.putExtra(EXTRA_VIEW_TYPE, type)
            context.startActivity(intent)
        }
    }
}
