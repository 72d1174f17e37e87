/*
 * Immutable pair of a display name and its string value, compared by both.
 */
package cz.evrora.px500live.modules.settings.views

data class NamedValue(val name: String, val value: String)
