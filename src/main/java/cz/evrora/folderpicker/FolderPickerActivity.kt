/*
 * Hosts FolderPickerFragment and passes it the FolderPickerConfig from the launching Intent as an
 * argument. Callers build the launch Intent with createIntent and read the returned Intent with
 * resultData.
 */
package cz.evrora.folderpicker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

class FolderPickerActivity : AppCompatActivity() {
    companion object {
        val EXTRA_CONFIG = FolderPickerActivity::class.java.name + ".config"

        fun createIntent(context: Context, config: FolderPickerConfig): Intent
                = Intent(context, FolderPickerActivity::class.java).apply { putExtra(EXTRA_CONFIG, config) }

        /**
         * A null Intent or a missing data URI gives NoPathSelected. Otherwise the URI's path
         * becomes PathSelected.
         */
        fun resultData(data: Intent?): FolderPickerResult = data?.data?.let {
            FolderPickerResult.PathSelected(it.path)
        } ?: FolderPickerResult.NoPathSelected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_frame)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, FolderPickerFragment().apply {
                        arguments = Bundle().apply {
                            // With no config extra, a default titled "Choose Folder" is used.
                            putSerializable(EXTRA_CONFIG, intent.getSerializableExtra(EXTRA_CONFIG) ?: FolderPickerConfig(title = "Choose Folder"))
                        }
                    })
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow acts like back.
        return if (item?.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            false
        }
    }
}
