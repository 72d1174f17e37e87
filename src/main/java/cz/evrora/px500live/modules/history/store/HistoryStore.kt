/*
 * Contract for recording a saved image as history and for watching the stored history.
 */
package cz.evrora.px500live.modules.history.store

import android.arch.lifecycle.LiveData
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.modules.history.data.HistoryRecord
import java.io.File

interface HistoryStore {

    fun saveHistoryRecord(image: Image, file: File)

    fun observeHistory(): LiveData<List<HistoryRecord>>

}
