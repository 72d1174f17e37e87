/*
 * Mirrors the settings store's stream into LiveData and writes changes back through the store.
 * Each change is a function applied to the current value, and the store's next emission then
 * updates the LiveData. The subscription starts at construction and is disposed in onCleared.
 */
package cz.evrora.px500live.modules.settings.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.modules.base.PurchaseDelegate
import cz.evrora.px500live.modules.base.store.UserSettings

import timber.log.Timber

class SettingsViewModel : ViewModel(), PurchaseDelegate.UnlockListener {

	private val settingsStore = DependencyImpl.get().settingsStore
	private val api = DependencyImpl.get().api
	val userSettings = MutableLiveData<UserSettings>()

	/**
	 * postValue accepts emissions from any thread; an error is only logged and ends the stream.
	 */
	private val disposable = settingsStore.observe()
			.subscribe({ userSettings.postValue(it) }, { Timber.e(it)})

	/**
	 * Does nothing until a first value has arrived from the store.
	 */
	fun save(change: (UserSettings) -> UserSettings) {
		userSettings.value?.run { settingsStore.saveUserSettings(change(this)) }
	}


	override fun onCleared() {
		super.onCleared()
		disposable.dispose()
	}

	fun userLoggedOut() {
		// On logout the user is cleared and the feature reverts to "popular".
		save { it.copy(feature = "popular", user = null) }
	}

	override fun unlockViews() {
		save { it.copy(purchased = true) }
	}

	override fun lockViews() {
		save { it.copy(purchased = false) }
	}

	fun userLoggedIn() {}
}
