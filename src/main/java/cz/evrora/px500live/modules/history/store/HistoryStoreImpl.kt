/*
 * Turns an image and the file it was saved to into a HistoryRecord and hands it to the DAO, whose
 * LiveData query also serves observation.
 */
package cz.evrora.px500live.modules.history.store

import android.arch.lifecycle.LiveData
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.db.history.HistoryDao
import cz.evrora.px500live.modules.history.data.HistoryRecord
import java.io.File

class HistoryStoreImpl(val dao: HistoryDao) : HistoryStore {

    override fun saveHistoryRecord(image: Image, file: File) {
        // imageUrl points at the local file as a file: URI rather than the remote url, and date is
        // the save time in epoch milliseconds.
        val record = image.run { HistoryRecord(
                date = System.currentTimeMillis(),
                title = name,
                author = user,
                description = description,
                imageUrl = "file:${file.absolutePath}",
                sourceUrl = url
        ) }

        dao.insert(record)
    }

    override fun observeHistory(): LiveData<List<HistoryRecord>> = dao.getAll()
}
