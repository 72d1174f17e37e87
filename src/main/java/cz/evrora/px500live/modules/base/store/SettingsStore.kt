/*
 * Contract for reading, saving and observing the current UserSettings.
 */
package cz.evrora.px500live.modules.base.store

import io.reactivex.Observable

interface SettingsStore {
	fun getUserSettings(): UserSettings
	fun saveUserSettings(userSettings: UserSettings)
	fun observe(): Observable<UserSettings>
}
