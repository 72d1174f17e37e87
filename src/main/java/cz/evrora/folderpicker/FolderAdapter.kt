/*
 * Backs a RecyclerView of folder rows. setItems rebuilds the whole list from a directory listing
 * and can put a ".." entry first. Each row binds its item together with the shared selection
 * callback.
 */
package cz.evrora.folderpicker

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.io.File

class FolderAdapter(val selection: (NavigationItem) -> Unit) : RecyclerView.Adapter<FolderViewHolder>() {

    val items = mutableListOf<NavigationItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder
            = FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false))

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(items[position], selection)
    }

    fun setItems(files: List<File>, upNavItem: File?) {
        items.clear()
        upNavItem?.let {
            // The parent directory comes first, labelled "..", and is flagged true, unlike the
            // file entries.
            items.add(NavigationItem(it, "..", true))
        }
        items.addAll(files.map { NavigationItem(it, it.name) })
        // A full refresh is needed because the list is replaced outright rather than changed item
        // by item.
        notifyDataSetChanged()
    }
}
