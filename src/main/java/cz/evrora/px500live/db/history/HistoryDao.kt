/*
 * Room queries for reading, adding and removing history records, newest first by dateCreated.
 */
package cz.evrora.px500live.db.history

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import cz.evrora.px500live.modules.history.data.HistoryRecord

@Dao
interface HistoryDao {

    /**
     * Returns only the newest thirty records, and the LiveData emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM historyRecord ORDER BY dateCreated DESC LIMIT 30")
    fun getAll(): LiveData<List<HistoryRecord>>

    /**
     * A record with an existing primary key overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: HistoryRecord)

    @Delete
    fun delete(record: HistoryRecord)

    /**
     * Returns null on an empty table; it runs synchronously, so call it off the main thread.
     */
    @Query("SELECT * FROM historyRecord ORDER BY dateCreated DESC LIMIT 1")
    fun last(): HistoryRecord?

}
