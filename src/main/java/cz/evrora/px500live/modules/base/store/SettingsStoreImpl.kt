/*
 * Keeps UserSettings in the default SharedPreferences and holds the latest value in a
 * BehaviorRelay. saveUserSettings writes every field back and then pushes the same object to the
 * relay. This way getUserSettings and observe return it without reading storage again. When
 * settings are loaded, the stored feature is checked against the feature lists.
 */
package cz.evrora.px500live.modules.base.store

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager

import com.jakewharton.rxrelay2.BehaviorRelay

import cz.evrora.px500live.R
import cz.evrora.px500live.billing.Consts

import io.reactivex.Observable

class SettingsStoreImpl(context: Context) : SettingsStore {

	private val preferences: SharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(context)
	/**
	 * These are the feature keys that migrateFeature keeps even when they are not in the global
	 * feature list.
	 */
	private val userFeatures = context.resources.getStringArray(R.array.user_features_keys)
	/**
	 * Seeded from preferences at construction, so getUserSettings and new observers get a value at
	 * once. This needs preferences declared above it.
	 */
	private val settingsObservable = BehaviorRelay.createDefault(loadSettings())

	override fun getUserSettings(): UserSettings {
		return settingsObservable.value
	}

	override fun saveUserSettings(userSettings: UserSettings) {
		preferences.edit().apply {
			putString("key_source", userSettings.source)
			putString("local_path", userSettings.localPath)
			putString("key_feature", userSettings.feature)
			putBoolean("key_category_filter", userSettings.categoryFilter)
			// Categories are saved as one comma-joined string and split again on load, so
			// [Landscapes, City] is stored as "Landscapes,City".
			putString("key_category", userSettings.categories.joinToString(","))
			putBoolean("key_nsfw", userSettings.nsfw)
			putString("key_filter", userSettings.filter)
			putInt("key_filter_strength", userSettings.filterStrength)
			putInt("key_blur", userSettings.blur)
			putInt("key_interval", userSettings.interval)
			putBoolean("key_automatic_refresh", userSettings.automaticRefresh)
			putBoolean("key_wifi", userSettings.wifiOnly)
			putString("key_screen_fit", userSettings.screenFit)
			putBoolean("purchased", userSettings.purchased)
			putString("key_user", userSettings.user)
			// A search of two characters or fewer is saved as empty, so "ab" is dropped from
			// storage. The relay still gets the value unchanged.
			if (userSettings.search.length > 2) {
				putString("key_search", userSettings.search)
			} else {
				putString("key_search", "")
			}
		}.apply()
		settingsObservable.accept(userSettings)
	}

	override fun observe(): Observable<UserSettings> = settingsObservable

	private fun loadSettings(): UserSettings {
		val source = preferences.getString("key_source", "pixabay")
		val feature = preferences.getString("key_feature", "popular")
		val migratedFeature = migrateFeature(feature)
		val categoryFilter = preferences.getBoolean("key_category_filter", true)
		// With no stored value this gives the single category Landscapes. An empty stored string
		// gives a list with one empty string.
		val categories = preferences.getString("key_category", "Landscapes").split(",")
		val nsfw = preferences.getBoolean("key_nsfw", false)
		val filter = preferences.getString("key_filter", "no_filter")
		val filterStrength = preferences.getInt("key_filter_strength", 50)
		val blur = preferences.getInt("key_blur", 0)
		val interval = preferences.getInt("key_interval", 120)
		val wifiOnly = preferences.getBoolean("key_wifi", false)

		val search = preferences.getString("key_search", "")
		val screenFit = preferences.getString("key_screen_fit", "parallax")
		val purchased = preferences.getBoolean("purchased", false)
		val automaticRefresh = preferences.getBoolean("key_automatic_refresh", true)
		// user is null when no user has ever been saved.
		val user = preferences.getString("key_user", null)
		// Defaults to the public Pictures directory on external storage.
		val localPath = preferences.getString(
				"local_path", Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES
		).absolutePath)
		return UserSettings(
				source,
				migratedFeature,
				search,
				categoryFilter,
				categories,
				nsfw,
				screenFit,
				filter,
				filterStrength,
				blur,
				interval,
				automaticRefresh,
				wifiOnly,
				purchased,
				user,
				localPath
		)
	}

	// Falls back to the default feature when the stored one is no longer offered
	private fun migrateFeature(feature: String): String {
		// "search" and the user feeds are kept even if they are absent from the feature list.
		if (feature == "search" || userFeatures.contains(feature)) return feature
		// A listed value such as "popular" is kept, and a value found in neither list becomes
		// "popular".
		val featureList = Consts.GlobalFeature.LIST
		if (!featureList.contains(feature)) {
			return "popular"
		}
		return feature
	}

}
