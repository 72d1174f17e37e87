/*
 * Opens the photo-stream settings detail screen, then finishes itself right away so only that
 * screen stays visible.
 */
package cz.evrora.px500live.modules.settings

import android.app.Activity
import android.os.Bundle

class LoginCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SettingsDetailActivity.start(this, TYPE_PHOTO_STREAM)
        finish()
    }
}
