package cz.evrora.folderpicker

import java.io.File

/**
 * One row of the picker; isUp marks the ".." row that leads to the parent folder.
 */
data class NavigationItem(val file: File, val name: String, val isUp: Boolean = false)
