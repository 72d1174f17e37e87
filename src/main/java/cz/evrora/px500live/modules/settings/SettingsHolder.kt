/*
 * Binds one settings card row: the value text comes from the card's titleCreator applied to the
 * current settings, and the button opens the detail screen for the card's type.
 */
package cz.evrora.px500live.modules.settings

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import cz.evrora.px500live.R
import cz.evrora.px500live.modules.base.store.UserSettings

class SettingsHolder(view: View) : RecyclerView.ViewHolder(view) {

	fun bind(card: SettingCard, userSettings: UserSettings?) {
		// Before settings load, tvValue keeps its old text, which can come from another card
		// because holders are recycled.
		if (userSettings != null) {
			itemView.findViewById<TextView>(R.id.tvValue).run {
				text = card.titleCreator(userSettings)
			}
		}
		itemView.findViewById<Button>(R.id.btnCustomize)
				.run {
					// Each bind replaces the listener, so a recycled holder opens the current
					// card's type.
					setOnClickListener {
						SettingsDetailActivity.start(itemView.context, card.type)
					}
				}
	}


}
