/*
 * Pairs a settings card type with a function that builds its summary text from UserSettings; by
 * default the summary is an empty string.
 */
package cz.evrora.px500live.modules.settings

import cz.evrora.px500live.modules.base.store.UserSettings

data class SettingCard(val type: Int, val titleCreator: (UserSettings) -> String = {""})
