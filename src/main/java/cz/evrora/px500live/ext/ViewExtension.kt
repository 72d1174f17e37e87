/*
 * Small view helpers that keep a TabLayout and a ViewPager in two-way sync, inflate a layout
 * against a parent, set a button's checked state without animation, and hide the soft keyboard for
 * an edit field.
 */
package cz.evrora.px500live.ext

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText

/**
 * Each call adds a new listener pair, so linking the same views twice runs every selection twice.
 */
fun TabLayout.linkTo(viewPager: ViewPager) {
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // no-op
        }

        override fun onPageSelected(position: Int) {
            // A page position with no matching tab returns null, and the tabs stay as they are.
            getTabAt(position)?.select()
        }
    })

    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {
            // no-op
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // no-op
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            viewPager.currentItem = tab.position
        }
    })
}

/**
 * With attach false the parent only supplies layout params, and the inflated view is returned
 * unattached.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layout, this, attach)
}

fun CompoundButton.setCheckedImmediate(checked: Boolean) {
    isChecked = checked
    // Jumping the drawables skips the check animation, so the new state shows at once.
    jumpDrawablesToCurrentState()
}

fun EditText.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}
