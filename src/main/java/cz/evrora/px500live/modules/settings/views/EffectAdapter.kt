/*
 * Lists named effects with one highlighted row, the one whose value equals filter. Tapping a row
 * moves the highlight (isSelected plus a bold label), stores its value as filter and passes it to
 * listener. strength is a percentage passed to each row as a fraction.
 */
package cz.evrora.px500live.modules.settings.views

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate

class EffectAdapter(val effects: List<NamedValue>, var filter: String, val listener: (String) -> Unit) : RecyclerView.Adapter<EffectViewHolder>() {

	var strength: Int = 100
	var selected: View? = null

	override fun getItemCount() = effects.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EffectViewHolder(parent.inflate(R.layout.item_image_filter))

	override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
		val effect = effects[position]
		// Converts the percent to a fraction, e.g. strength 50 gives 0.5f.
		holder.bind(effect, strength.toFloat() / 100f)
		holder.itemView.setOnClickListener {
			// Clears the last highlighted view directly instead of rebinding, so only that view
			// and the tapped one change.
			resetSelection(selected)
			applySelection(holder.itemView)
			filter = effect.value
			listener.invoke(filter)
		}
		// Recycled views may carry a stale highlight, so every bind sets the state explicitly, and
		// a matching row also becomes selected.
		if (effect.value == filter) {
			applySelection(holder.itemView)
		} else {
			resetSelection(holder.itemView)
		}
	}

	private fun applySelection(view: View) {
		selected = view
		selected?.isSelected = true
		selected?.findViewById<TextView>(R.id.tvEffect)?.run {
			typeface = Typeface.DEFAULT_BOLD
		}
	}

	private fun resetSelection(selected: View?) {
		selected?.isSelected = false
		selected?.findViewById<TextView>(R.id.tvEffect)?.run {
			typeface = Typeface.DEFAULT
		}
	}

	/**
	 * Selects by value and rebinds all rows; listener is not called here.
	 */
	fun select(filter: String) {
		this.filter = filter
		notifyDataSetChanged()
	}
}
