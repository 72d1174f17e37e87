/*
 * Picker settings, Serializable so they travel in Intent and Bundle extras.
 */
package cz.evrora.folderpicker

import java.io.Serializable

data class FolderPickerConfig(
        val title: String,
        val initialDirectory: String? = null,
        val createNew: Boolean = false
) : Serializable
