/*
 * Lists NamedValue entries as rows and highlights each row whose value equals movement. A click
 * clears the row held in selected, highlights the clicked row, stores its value in movement and
 * passes it to listener. select replaces movement from outside and rebinds all rows.
 */
package cz.evrora.px500live.modules.settings.views

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate

class MovementAdapter(val namedValue: List<NamedValue>, var movement: String, val listener: (String) -> Unit) : RecyclerView.Adapter<MovementViewHolder>() {

    var selected: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovementViewHolder {
        return MovementViewHolder(parent.inflate(R.layout.item_image_filter))
    }

    override fun onBindViewHolder(holder: MovementViewHolder, position: Int) {
        val effect = namedValue[position]
        holder.bind(effect)
        holder.itemView.setOnClickListener {
            resetSelection(selected)
            applySelection(holder.itemView)

            movement=effect.value
            listener(movement)
        }

        // Both branches are needed because recycled rows would otherwise keep the highlight from
        // an earlier position.
        if (effect.value == movement) {
            applySelection(holder.itemView)
        } else {
            resetSelection(holder.itemView)
        }
    }

    private fun applySelection(view: View?) {
        // The highlighted view is remembered so the next click can clear it.
        selected=view
        selected?.isSelected = true
        selected?.findViewById<TextView>(R.id.tvEffect)?.setTypeface(Typeface.DEFAULT_BOLD)
    }

    private fun resetSelection(selected: View?) {
        selected?.isSelected = false
        selected?.findViewById<TextView>(R.id.tvEffect)?.typeface = Typeface.DEFAULT
    }

    override fun getItemCount() = namedValue.size

    fun select(movement: String) {
        this.movement=movement
        notifyDataSetChanged()
    }


}
