/*
 * Shows a NavigationItem's name and reports taps on the whole row; each bind replaces the
 * listener, so recycled rows report their new item.
 */
package cz.evrora.folderpicker

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: NavigationItem, selection: (NavigationItem) -> Unit) {
        itemView.findViewById<TextView>(R.id.tvFolderName).text = item.name
        itemView.setOnClickListener { selection(item) }
    }
}
