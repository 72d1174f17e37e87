/*
 * Main screen with a tabbed pager of history and settings pages and a banner button that opens the
 * system live wallpaper picker. onCreate builds the pager and its tabs and wires the button.
 * onResume checks on every return whether this app's wallpaper is active and hides the banner if
 * it is. The options menu opens the open source libraries screen.
 */
package cz.evrora.px500live.modules.main

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import cz.evrora.px500live.R
import cz.evrora.px500live.ext.linkTo
import cz.evrora.px500live.modules.wallpaper.Px500WallpaperService
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        setTitle(R.string.app_name)

        configViewPager()

        bindViews()
    }

    // --- views ---------------------------------------------------------------------------------

    private fun bindViews() {
        btnSetWallpaper.setOnClickListener { startWallpaperSettings() }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the banner updates once the user comes back from the
        // wallpaper picker.
        checkWallpaperSet()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Only the open source item is handled and returns true; any other item, or a null one,
    // returns false so default handling applies.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.openSource -> {
            LibsBuilder()
                    .withActivityTheme(R.style.AppTheme)
                    .withActivityStyle(Libs.ActivityStyle.LIGHT)
                    .withActivityTitle(getString(R.string.menu_open_source))
                    .start(this)
            true
        }
        else -> false
    }

    // With no live wallpaper set, wallpaperInfo is null, the safe call gives null, and
    // null.equals(packageName) is false, so the banner stays visible.
    private fun checkWallpaperSet() {
        (getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager).wallpaperInfo
                ?.packageName
                .equals(packageName)
                .let { containerSetWallpaper.visibility = if (it) View.GONE else View.VISIBLE }
    }

    private fun configViewPager() {
        val pagerAdapter = MainPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter

        // One tab per page, titled by the adapter, so tabs follow page order: History, then
        // Settings.
        for (i in 0 until pagerAdapter.count) {
            tabs.newTab()
                    .apply { text = pagerAdapter.getPageTitle(i) }
                    .let { tabs.addTab(it) }
        }

        tabs.linkTo(viewPager)
    }

    // --- settings ------------------------------------------------------------------------------

    @SuppressLint("ObsoleteSdkInt")
    fun startWallpaperSettings() {
        val intent = Intent()
        // Above API 15 the intent names this app's wallpaper service directly; older versions only
        // get the generic chooser, so a toast asks the user to pick it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(application, Px500WallpaperService::class.java))
        } else {
            intent.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
            Toast.makeText(applicationContext, R.string.ChooseWallpaper, Toast.LENGTH_LONG).show()
        }
        startActivityForResult(intent, 0)
    }

}
