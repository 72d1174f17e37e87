/*
 * Binds one filter tile: it shows the filter's name and draws the ic_effect icon above it. The
 * icon is tinted by a ColorMatrix that ColorMatrices builds from the filter key and strength, so
 * each tile previews its effect.
 */
package cz.evrora.px500live.modules.settings.views

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cz.evrora.px500live.R
import cz.evrora.px500live.modules.wallpaper.modifiers.ColorMatrices

class EffectViewHolder(view: View) : RecyclerView.ViewHolder(view) {

  fun bind(namedValue: NamedValue, strength: Float) {
    itemView.findViewById<TextView>(R.id.tvEffect).text = namedValue.name
    val colorMatrix = ColorMatrix()
    ColorMatrices.setColorFilter(colorMatrix, namedValue.value, strength)

    // mutate gives this icon its own state, so the color filter does not tint other uses of the
    // same drawable.
    val bigIcon  = itemView.resources.getDrawable(R.drawable.ic_effect).mutate()
    bigIcon.colorFilter = ColorMatrixColorFilter(colorMatrix)

    itemView.findViewById<TextView>(R.id.tvEffect).setCompoundDrawablesWithIntrinsicBounds(null, bigIcon, null, null)
  }

}
