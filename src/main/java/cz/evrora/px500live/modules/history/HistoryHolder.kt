/*
 * Fills one history card from a record: title, an author line from a string resource, an image
 * loaded by Glide, and two buttons that pass the record to the action handler.
 */
package cz.evrora.px500live.modules.history

import android.view.View
import com.bumptech.glide.Glide
import cz.evrora.px500live.R
import cz.evrora.px500live.modules.history.data.HistoryRecord
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.item_card_history.view.*

class HistoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(historyRecord: HistoryRecord, actionHandler: HistoryActionHandler) = with(itemView) {
        tvTitle.text = historyRecord.title
        tvUser.text = resources.getString(R.string.by, historyRecord.author)

        Glide.with(this)
                .load(historyRecord.imageUrl)
                .into(imPhoto)

        // Listeners are set again on every bind, so a recycled view never keeps an earlier
        // record's click target.
        btnSet.setOnClickListener { actionHandler.setWallpaper(historyRecord) }
        btnVisit.setOnClickListener { actionHandler.visitWebsite(historyRecord) }
    }
}
