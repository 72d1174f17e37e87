/*
 * Starts the app: builds the dependency container, turns on Stetho debugging and a StrictMode
 * policy that only logs violations. It also holds one app-wide image selection relay.
 */
package cz.evrora.px500live

import android.app.Application
import android.os.StrictMode
import com.facebook.stetho.Stetho
import com.jakewharton.rxrelay2.PublishRelay
import cz.evrora.px500live.api.data.Image
import cz.evrora.px500live.dependency.DependencyImpl

class PxLiveApp : Application() {

    private lateinit var dependency: DependencyImpl
    /**
     * A PublishRelay passes each Image only to current subscribers and never completes or errors.
     */
    val imageSelectionRelay = PublishRelay.create<Image>()

    override fun onCreate() {
        super.onCreate()

        dependency = DependencyImpl.create(this)
        Stetho.initializeWithDefaults(this)
        StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build()
        )
    }
}
