package cz.evrora.folderpicker

/**
 * What the folder picker hands back: the chosen folder's path, or nothing.
 */
sealed class FolderPickerResult {
    data class PathSelected(val path: String) : FolderPickerResult()
    class NoPathSelected : FolderPickerResult()
}
