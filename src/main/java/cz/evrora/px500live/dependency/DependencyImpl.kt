/*
 * Builds the app's shared object graph once and keeps it in a static slot. create wires a Room
 * database, a history store over its DAO, a settings store and an ApiProxy over three photo-source
 * clients. get only returns the stored instance, so create must run first; before that the
 * lateinit field is unset and get throws. Calling create again plants another Timber tree and
 * replaces the instance.
 */
package cz.evrora.px500live.dependency

import android.arch.persistence.room.Room
import android.content.Context
import cz.evrora.px500live.R
import cz.evrora.px500live.api.Api
import cz.evrora.px500live.api.ApiProxy
import cz.evrora.px500live.api.flickr.ApiFlickr
import cz.evrora.px500live.api.pixabay.ApiPixabay
import cz.evrora.px500live.api.unsplash.ApiUnsplash
import cz.evrora.px500live.db.history.AppDatabase
import cz.evrora.px500live.modules.base.store.SettingsStore
import cz.evrora.px500live.modules.base.store.SettingsStoreImpl
import cz.evrora.px500live.modules.history.store.HistoryStore
import cz.evrora.px500live.modules.history.store.HistoryStoreImpl
import timber.log.Timber

data class DependencyImpl(
        val database: AppDatabase,
        val historyStore: HistoryStore,
        val settingsStore: SettingsStore,
        val api: Api
) {
    companion object {
        private lateinit var INSTANCE: DependencyImpl

        @JvmStatic
        fun get(): DependencyImpl = INSTANCE

        @JvmStatic
        fun create(context: Context): DependencyImpl {
            initLogging()

            val database = createDatabase(context)
            val historyStore = HistoryStoreImpl(database.historyDao())
            val settingsStore = SettingsStoreImpl(context)

            // Each client takes its base URL and access string from string resources, and the
            // proxy receives them in the order Flickr, Unsplash, Pixabay.
            val api =
                    ApiProxy(
                            ApiFlickr(context, context.getString(R.string.flickr_url), context.getString(R.string.flickr_access)),
                            ApiUnsplash(context.getString(R.string.unsplash_url), context.getString(R.string.unsplash_access)),
                            ApiPixabay(context, context.getString(R.string.pixabay_url), context.getString(R.string.pixabay_access)))

            // The instance is stored only after every part is built, so a failure above leaves any
            // earlier instance in place.
            INSTANCE = DependencyImpl(database, historyStore, settingsStore, api)
            return INSTANCE
        }

        private fun initLogging() {
            Timber.plant(Timber.DebugTree())
        }

        private fun createDatabase(context: Context): AppDatabase {
            // Main-thread queries let DAO calls run on the UI thread. A schema version change
            // without a migration drops and recreates the tables, which loses stored history.
            return Room.databaseBuilder(context.applicationContext,
                    AppDatabase::class.java, "database-name")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}
