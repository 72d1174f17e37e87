/*
 * A settings panel that keeps spinners, radio buttons, checkboxes, a search field and a folder
 * picker in step with the UserSettings held by a SettingsViewModel. Each user edit calls save with
 * a modified copy of the settings. While the view is attached, the view model's LiveData emits the
 * new settings, and render writes them back into the widgets. The rendering flag is raised during
 * render so that listeners fired by those programmatic changes do not save again. After each
 * render, photos are requested on an IO thread and up to three random ones are shown as previews.
 * The picked folder reaches the view through onActivityResult.
 */
package cz.evrora.px500live.modules.settings.views

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsCallback
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import android.support.customtabs.CustomTabsServiceConnection
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide

import cz.evrora.folderpicker.FolderPickerActivity
import cz.evrora.folderpicker.FolderPickerConfig
import cz.evrora.folderpicker.FolderPickerResult
import cz.evrora.px500live.R
import cz.evrora.px500live.billing.Consts
import cz.evrora.px500live.dependency.DependencyImpl
import cz.evrora.px500live.ext.activity
import cz.evrora.px500live.ext.hideKeyboard
import cz.evrora.px500live.ext.inflate
import cz.evrora.px500live.ext.setCheckedImmediate
import cz.evrora.px500live.modules.base.store.UserSettings
import cz.evrora.px500live.modules.settings.ActivityResultObserver
import cz.evrora.px500live.modules.settings.REQ_DIRECTORY
import cz.evrora.px500live.modules.settings.viewmodel.SettingsViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.view_settings_photo_sources.view.*

import timber.log.Timber

class PhotoStreamSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ActivityResultObserver {

    /**
     * Stored values are looked up by widget position, e.g. sources[position] for the sources
     * spinner. Each keys array must therefore have the same order and length as the display array
     * loaded into its adapter.
     */
    private val categories: List<String>
    private val sources: Array<String>
    private val globalFeatures: Array<String>
    private val userFeatures: Array<String>

    /**
     * Set true in init and stays true until the first render finishes, so listeners that check it
     * do not save while the widgets are still unset.
     */
    var rendering: Boolean = false
    private var settingsViewModel: SettingsViewModel
    /**
     * Declared before the init block, so it already exists when configSearch registers it.
     */
    private val refreshTextWatcher = createSearchTextWatcher()
    private val imageViews: List<ImageView>

    init {
        // The cast fails with ClassCastException unless the view sits in a FragmentActivity. The
        // view model is scoped to that activity, so every view in it shares one settings instance.
        settingsViewModel = ViewModelProviders.of(context as FragmentActivity).get(SettingsViewModel::class.java)
        categories = context.resources.getStringArray(R.array.categories).toList()
        sources = context.resources.getStringArray(R.array.sources_keys)
        globalFeatures = context.resources.getStringArray(R.array.global_features_keys)
        userFeatures = context.resources.getStringArray(R.array.user_features_keys)
        rendering = true

        // Must run before the config calls, because they reach the inflated children through
        // synthetic accessors.
        inflate(R.layout.view_settings_photo_sources, true)

        configSources()
        configLocalFolderPicker()
        configRadioButtons()
        configGlobalFeeds()
        configUserFeeds()
        configCategories()
        configSearch()
        configContentCheckboxes()
        configLogin()

        // The list order is the fill order used by updatePreviews: the first photo goes to im1.
        imageViews = listOf(im1, im2, im3)
    }

    private fun configLocalFolderPicker() {
        tvPickFolder.setOnClickListener {
            val intent = FolderPickerActivity.createIntent(context, FolderPickerConfig("Choose folder"))
            // The request code REQ_DIRECTORY must match the check in onActivityResult, or the
            // picked folder is ignored.
            context.activity.startActivityForResult(intent, REQ_DIRECTORY)

        }
    }

    /**
     * Saves localPath only for request REQ_DIRECTORY with RESULT_OK and a PathSelected result.
     * Cancel or any other result leaves settings unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_DIRECTORY) {
            if (resultCode == Activity.RESULT_OK) {
                val result = FolderPickerActivity.resultData(data)
                if (result is FolderPickerResult.PathSelected) {
                    settingsViewModel.save {
                        it.copy(localPath = result.path)
                    }
                }
            }
        }
    }

    private fun configSources() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.sources))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spSources.adapter = adapter
        spSources.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Saving is skipped while rendering, so render's setSelection does not write back. The
            // visibility updates below run on every selection.
            override fun onItemSelected(p0: AdapterView<*>, p1: View, position: Int, p3: Long) {
                if (spSources.visibility == View.VISIBLE && !rendering) {
                    settingsViewModel.save {
                        it.copy(source = sources[position])
                    }
                }
                // Positions 0 to 2 show the feed and content groups. Position 3 shows only the
                // local folder row. Higher positions hide all three. For example, position 1 shows
                // the groups and hides the folder row, and position 3 does the opposite.
                val isGroupVisible = if (position < 3) View.VISIBLE else View.GONE
                groupFeed.visibility = isGroupVisible
                groupContent.visibility = isGroupVisible
                llLocalFolder.visibility = if (position == 3) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }

        }
    }

    private fun configLogin() {
        btnLogin.setOnClickListener { startLogin() }
        btnLogout.setOnClickListener { startLogout() }
    }

    private fun configRadioButtons() {
        // One listener serves both rbCharts and rbUser. It updates visibilities on every check
        // change but saves only for the button that became checked.
        val listener = CompoundButton.OnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
            updateViewVisibilities()

            if (rbCharts == button && isChecked && !rendering) {
                settingsViewModel.save {
                    // The feature comes from the spinner's current position, so checking Charts
                    // with position 2 selected saves globalFeatures[2].
                    it.copy(feature = globalFeatures[spFeature.selectedItemPosition])
                }

            } else if (rbUser == button && isChecked && spUserFeature.visibility == View.VISIBLE && !rendering) {
                settingsViewModel.save {
                    it.copy(feature = userFeatures[spUserFeature.selectedItemPosition])
                }
            }
            Unit
        }
        rbCharts.setOnCheckedChangeListener(listener)
        rbUser.setOnCheckedChangeListener(listener)

        // Unlike the other listeners, this one does not check rendering before saving "search".
        // Unchecking only hides the keyboard opened for the search field.
        rbSearch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                settingsViewModel.save {
                    it.copy(feature = "search")
                }
            } else {
                edSearch.hideKeyboard()
            }

            updateViewVisibilities()
        }
    }

    private fun configGlobalFeeds() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.global_features))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spFeature.adapter = adapter
        spFeature.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>, p1: View, position: Int, p3: Long) {
                if (spFeature.visibility == View.VISIBLE && !rendering) {
                    settingsViewModel.save {
                        it.copy(feature = globalFeatures[position])
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }
    }

    private fun configUserFeeds() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.user_features))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spUserFeature.adapter = adapter
        spUserFeature.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>, p1: View, position: Int, p3: Long) {
                if (spUserFeature.visibility == View.VISIBLE && !rendering) {
                    settingsViewModel.save {
                        it.copy(feature = userFeatures[position])
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>) {

            }
        }
    }

    private fun configCategories() {
        // This listener saves without a rendering check. The selected flags are zipped with
        // categories by index: for categories [A, B, C] and flags [true, false, true], the saved
        // list is [A, C].
        spCategory.setItems(categories, context.getString(R.string.categories_all), object : MultichoiceSpinner.MultiSpinnerListener {
            override fun onItemsSelected(selected: BooleanArray) {
                settingsViewModel.save {
                    it.copy(categories = selected.mapIndexed { i, b -> Pair(b, categories[i]) }
                            .filter { it.first }
                            .map { it.second })
                }
            }
        })
    }

    private fun configSearch() {
        edSearch.addTextChangedListener(refreshTextWatcher)
    }

    private fun configContentCheckboxes() {
        // Both checkboxes write their own flag only, and only outside rendering.
        chCategory.setOnCheckedChangeListener { _, isChecked ->
            if (!rendering) {
                settingsViewModel.save {
                    it.copy(categoryFilter = isChecked)
                }
            }
        }
        chIncludeNSFW.setOnCheckedChangeListener { _, isChecked ->
            if (!rendering) {
                settingsViewModel.save { it.copy(nsfw = isChecked) }
            }
        }
    }

    /**
     * The feature spinner is shown only while Charts is checked, and the search field only while
     * Search is checked. This method does not change spUserFeature.
     */
    fun updateViewVisibilities() {
        spFeature.visibility = if (rbCharts.isChecked) {
            View.VISIBLE
        } else {
            View.GONE
        }

        edSearch.visibility = if (rbSearch.isChecked) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Null emissions are ignored, so the widgets keep their last rendered state.
     */
    private val settingsObserver = Observer<UserSettings> {
        if (it != null) {
            render(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is added on each attach and removed on each detach, so it is never
        // registered twice. The context must also be a LifecycleOwner.
        settingsViewModel.userSettings.observe(context as LifecycleOwner, settingsObserver)
    }

    private fun render(userSettings: UserSettings) {
        rendering = true
        // The flags follow the order of categories, the same order the spinner was given in
        // configCategories.
        spCategory.setSelection(categories.map { userSettings.categories.contains(it) }.toBooleanArray())


        // Membership is tested against Consts.GlobalFeature.LIST, while the spinner position is
        // taken from globalFeatures. The branches are tried in order, so a value in both lists is
        // treated as a chart.
        if (Consts.GlobalFeature.LIST.contains(userSettings.feature)) {
            rbCharts.setCheckedImmediate(true)
            spFeature.setSelection(globalFeatures.indexOf(userSettings.feature))
        } else if (userSettings.feature == "search") {
            rbSearch.setCheckedImmediate(true)
        } else if (userFeatures.contains(userSettings.feature)) {
            rbUser.setCheckedImmediate(true)
            spUserFeature.setSelection(userFeatures.indexOf(userSettings.feature))
        } else {
            // A feature that is neither a known chart, "search" nor a user feed is replaced by the
            // first chart.
            // This save is not blocked by rendering, so the settings are emitted again and
            // render() runs once more.
            settingsViewModel.save {
                it.copy(feature = globalFeatures[0])
            }
        }

        chCategory.setCheckedImmediate(userSettings.categoryFilter)
        chIncludeNSFW.setCheckedImmediate(userSettings.nsfw)
        // The selection is saved before setText and restored after it, so a re-render while the
        // user is typing keeps the cursor in place. The watcher does not save here because
        // rendering is still true.
        val start = edSearch.selectionStart
        val end = edSearch.selectionEnd
        edSearch.setText(userSettings.search)
        edSearch.setSelection(start, end)
        spSources.setSelection(sources.indexOf(userSettings.source))
        tvPickFolder.text = userSettings.localPath
        // Cleared before updatePreviews, so widget callbacks after this point count as user edits
        // again.
        rendering = false

        updatePreviews()
    }

    /**
     * Holds the current preview request. It is replaced on every render and disposed on detach.
     */
    private var disposable = Disposables.empty()
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Observed again on the next attach, which renders and loads the previews anew.
        settingsViewModel.userSettings.removeObserver(settingsObserver)
        disposable.dispose()
    }

    private fun updatePreviews() {
        val api = DependencyImpl.get().api
        // Cancels the previous request, so only the latest settings' photos are drawn into the
        // image views.
        disposable.dispose()
        disposable = api.getImagesBySettingsSingle(true, 1, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null or empty result leaves the previous previews in place.
                    if (!it?.photos.isNullOrEmpty()) {
                        // At most three views are filled. With two photos, im1 and im2 are updated
                        // and im3 keeps its old image.
                        val count = Math.min(it!!.photos.size, 3)
                        // The photos are shuffled, so repeated renders with the same result can
                        // show different previews.
                        it.photos.shuffled().let {
                            for (i in 0 until count) {
                                Glide.with(context).load(it[i].imageUrl).into(imageViews[i])
                            }
                        }
                    }
                },
                        { Timber.e(it) })
    }

    private fun createSearchTextWatcher(): TextWatcher = object : TextWatcher {
        // Outside rendering, text longer than two characters is saved and clears the error.
        // Shorter text shows R.string.SearchError and leaves the saved search unchanged. For
        // example, "ab" shows the error and "abc" is saved.
        override fun afterTextChanged(text: Editable?) {
            if (text != null && !rendering) {
                if (text.length > 2) {
                    edSearch.error = null
                    settingsViewModel.save {
                        it.copy(search = text.toString())
                    }
                } else {
                    edSearch.error = context.getString(R.string.SearchError)
                }
            }
        }

        override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(text: CharSequence?, a: Int, b: Int, c: Int) {
        }

    }

    private fun launchBrowser(url: String) {
        // getPackageName returns null when no Custom Tabs provider is found. The run block then
        // opens the URL with a plain ACTION_VIEW intent and returns early.
        val packageName = CustomTabsClient.getPackageName(context, null) ?: run {
            val customTabsIntent = Intent(Intent.ACTION_VIEW)
            customTabsIntent.data = Uri.parse(url)
            context.startActivity(customTabsIntent)
            return
        }


        // Binding is asynchronous, so the tab opens only after the service connects. The session
        // is created and warmed up before launchUrl.
        CustomTabsClient.bindCustomTabsService(context, packageName, object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                val session = customTabsClient.newSession(object : CustomTabsCallback() {
                    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle) {
                    }
                })
                customTabsClient.warmup(0L)

                val customTabsIntent = CustomTabsIntent.Builder(session).build()
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        })
    }


    private fun startLogin() {

    }

    private fun startLogout() {

    }
}
