/*
 * Fills a row with a NamedValue's name and removes all compound drawables from its label, so the
 * row shows text alone.
 */
package cz.evrora.px500live.modules.settings.views

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cz.evrora.px500live.R

class MovementViewHolder(view: View) : RecyclerView.ViewHolder(view){

    fun bind(namedValue: NamedValue) {
        itemView.findViewById<TextView>(R.id.tvEffect).text=namedValue.name
        itemView.findViewById<TextView>(R.id.tvEffect).setCompoundDrawablesWithIntrinsicBounds(null,null, null,null)
    }
}
