/*
 * Room database whose single table stores history records, reached through historyDao; changing
 * HistoryRecord requires raising version.
 */
package cz.evrora.px500live.db.history

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import cz.evrora.px500live.modules.history.data.HistoryRecord

@Database(entities = [HistoryRecord::class], version = 5)
abstract class AppDatabase : RoomDatabase() {

    abstract fun historyDao(): HistoryDao

}
