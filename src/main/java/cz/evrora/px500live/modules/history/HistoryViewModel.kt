/*
 * Exposes the history store's observable record list, fetched once when the ViewModel is created,
 * so every observer shares that one LiveData.
 */
package cz.evrora.px500live.modules.history

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.history.data.HistoryRecord

class HistoryViewModel : ViewModel() {

    val historyRecords: LiveData<List<HistoryRecord>> = DependencyImpl.get().historyStore.observeHistory()

    override fun onCleared() {
        super.onCleared()
    }

}
