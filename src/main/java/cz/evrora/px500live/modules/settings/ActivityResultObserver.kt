/*
 * Lets a settings view receive the activity results that SettingsDetailActivity passes on to it.
 */
package cz.evrora.px500live.modules.settings

import android.content.Intent

interface ActivityResultObserver {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
