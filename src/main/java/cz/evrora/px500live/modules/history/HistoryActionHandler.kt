/*
 * Callbacks a history card sends for its two buttons, carrying the record tapped.
 */
package cz.evrora.px500live.modules.history

import cz.evrora.px500live.modules.history.data.HistoryRecord

interface HistoryActionHandler {

    fun setWallpaper(historyRecord: HistoryRecord)

    fun visitWebsite(historyRecord: HistoryRecord)

}
