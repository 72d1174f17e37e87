/*
 * Lets the user walk the folder tree and return one folder to the calling activity. onViewCreated
 * reads the config, wires the list to the adapter and opens the start folder. Each tapped row goes
 * back through open, which makes that folder current and gives the adapter its sorted sub-folders
 * and its parent. The select button sends current back as a file URI with RESULT_OK and finishes
 * the activity.
 */
package cz.evrora.folderpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/**
 * Browses the folders from the configured start; "select" finishes the activity with the current
 * folder as the result's data URI.
 */
class FolderPickerFragment : Fragment() {

    /**
     * Made with the fragment, before any view exists; a tapped row opens that row's file, whether
     * it leads down or up.
     */
    private val adapter = FolderAdapter { open(it.file) }
    /**
     * Set by the first open in onViewCreated, so select, reachable only through the button, always
     * finds a value.
     */
    private lateinit var current: File

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_folder_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must carry the config under EXTRA_CONFIG; if the arguments or the extra
        // are missing, the cast of null throws.
        val config = arguments?.getSerializable(FolderPickerActivity.EXTRA_CONFIG) as FolderPickerConfig

        view.findViewById<TextView>(R.id.tvTitle).text = config.title
        view.findViewById<RecyclerView>(R.id.rvFolders).apply {
            layoutManager = LinearLayoutManager(context)
            // Qualified because inside apply a bare adapter would name the RecyclerView's own
            // property.
            adapter = this@FolderPickerFragment.adapter
        }
        view.findViewById<View>(R.id.btnSelect).setOnClickListener { select() }

        // With no initialDirectory, browsing starts at the external storage root.
        open(config.initialDirectory?.let { File(it) } ?: Environment.getExternalStorageDirectory())
    }

    // An unreadable folder lists no sub-folders; ".." still leads up while a parent exists.
    private fun open(folder: File) {
        current = folder
        // listFiles gives null for a non-folder or a read error. sortedBy uses case-sensitive
        // String order, so "B" comes before "a".
        val folders = folder.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name } ?: emptyList()
        // parentFile is null at the filesystem root.
        adapter.setItems(folders, folder.parentFile)
    }

    private fun select() {
        activity?.run {
            setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(current)))
            finish()
        }
    }
}
