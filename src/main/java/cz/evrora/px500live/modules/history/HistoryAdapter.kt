/*
 * Feeds HistoryRecord items into a RecyclerView: setData replaces the whole list, and each
 * HistoryHolder bound gets the shared action handler for its buttons.
 */
package cz.evrora.px500live.modules.history

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate
import cz.evrora.px500live.modules.history.data.HistoryRecord

class HistoryAdapter(val actionHandler: HistoryActionHandler)
    : RecyclerView.Adapter<HistoryHolder>() {

    val data = mutableListOf<HistoryRecord>()

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        holder.bind(data[position], actionHandler)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        return HistoryHolder(parent.inflate(R.layout.item_card_history))
    }

    override fun getItemCount() = data.size

    /**
     * Clears and then copies the elements into the adapter's own list; notifyDataSetChanged
     * rebinds every visible row, without per-item animation.
     */
    fun setData(data: List<HistoryRecord>){
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

}
