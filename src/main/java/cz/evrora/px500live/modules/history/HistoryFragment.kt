/*
 * Shows the history list: it takes the activity-scoped HistoryViewModel, observes its records and
 * renders them into the adapter, showing an empty card when there are none. As the adapter's
 * action handler it sends a chosen record to the app's image selection relay or opens its source
 * URL. The observer is added in onViewCreated and removed in onDestroyView.
 */
package cz.evrora.px500live.modules.history

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cz.evrora.px500live.PxLiveApp
import cz.evrora.px500live.R
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.modules.history.data.HistoryRecord
import kotlinx.android.synthetic.main.fragment_history.*
import timber.log.Timber

class HistoryFragment : Fragment(), HistoryActionHandler {

    private lateinit var viewModel: HistoryViewModel
    private lateinit var adapter: HistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Scoped to the activity, so the same ViewModel and its LiveData outlive a recreated
        // fragment view.
        viewModel = ViewModelProviders.of(activity).get(HistoryViewModel::class.java)

        configRecyclerView()

        viewModel.historyRecords.observe(this, Observer {
            // A null value from the LiveData is skipped rather than rendered as an empty list.
            it?.let { render(it) }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // render needs the view, so this view's observer goes with it; the next view observes anew.
        viewModel.historyRecords.removeObservers(this)
    }

    override fun setWallpaper(historyRecord: HistoryRecord) {
        // Rebuilds an Image from the record, with the author passed in two positions and zero for
        // both numeric arguments.
        val image = Image(historyRecord.author, historyRecord.title, historyRecord.author, 0, 0, historyRecord.sourceUrl, historyRecord.imageUrl)
        val application = activity.application as PxLiveApp
        application.imageSelectionRelay.accept(image)
    }

    override fun visitWebsite(historyRecord: HistoryRecord) {
        // If starting the activity throws, for example when nothing handles the URL, the error is
        // logged rather than crashing.
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(historyRecord.sourceUrl))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        } catch (e: Exception) {
            Timber.e(e, "Cannot open %s", historyRecord.sourceUrl)
        }

    }

    private fun configRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        adapter = HistoryAdapter(this)
        recyclerView.adapter = adapter
    }

    private fun render(historyRecords: List<HistoryRecord>) {
        adapter.setData(historyRecords)
        // The empty card shows only when the list is empty, so the card and the rows never appear
        // together.
        emptyCardView.visibility = if (historyRecords.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
