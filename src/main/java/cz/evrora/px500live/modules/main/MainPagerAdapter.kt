/*
 * Supplies the main pager's pages, where position 0 is history and any other position is settings,
 * with titles matching that split.
 */
package cz.evrora.px500live.modules.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import cz.evrora.px500live.modules.history.HistoryFragment
import cz.evrora.px500live.modules.settings.SettingsFragment

class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = if (position == 0) {
        HistoryFragment()
    } else {
        SettingsFragment()
    }

    /**
     * A count of 2 limits positions to 0 and 1, so the else branches only ever see 1.
     */
    override fun getCount() : Int = 2

    override fun getPageTitle(position: Int): String = if (position == 0) "History" else "Settings"
}
