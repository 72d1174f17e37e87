/*
 * Room table of saved wallpaper history, one row per image, where a unique index on sourceUrl
 * keeps two rows from sharing a source.
 */
package cz.evrora.px500live.modules.history.data

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

/**
 * Because the index is unique, inserting a second record with an existing sourceUrl is a conflict,
 * and the DAO's insert strategy decides the result.
 */
@Entity(indices = [Index(value = ["sourceUrl"], unique = true)])
data class HistoryRecord (
        @PrimaryKey(autoGenerate = true) val id: Long? = null,
        @ColumnInfo(name = "dateCreated") val date: Long,
        @ColumnInfo(name = "title") val title: String,
        @ColumnInfo(name = "author") val author: String,
        @ColumnInfo(name = "description") val description: String,
        @ColumnInfo(name = "imageUrl") val imageUrl: String,
        @ColumnInfo(name = "sourceUrl") val sourceUrl: String
)
