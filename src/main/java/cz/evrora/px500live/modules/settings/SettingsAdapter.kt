/*
 * Shows one RecyclerView card for each entry in a fixed list of settings categories, with a
 * summary text built from the current UserSettings. Resource key arrays are mapped to their
 * display labels once, when the adapter is built. The summary builders use these maps to turn
 * stored setting keys into readable text. Assigning userSettings rebinds every card, and each
 * holder gets its card plus the settings, which may be null.
 */
package cz.evrora.px500live.modules.settings

import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate
import cz.evrora.px500live.ext.putAll
import cz.evrora.px500live.ext.putAllInt
import cz.evrora.px500live.modules.base.store.UserSettings

class SettingsAdapter(val resources: Resources) : RecyclerView.Adapter<SettingsHolder>() {
    /**
     * The setter rebinds all cards on every assignment, so a new settings snapshot shows on every
     * card at once.
     */
    var userSettings: UserSettings? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * List order sets card order; each lambda builds that card's summary.
     */
    val data = listOf(
            SettingCard(TYPE_PHOTO_STREAM) {
                createSourceSummary(resources, it)
            },
            SettingCard(TYPE_PHOTO_EFFECT) {
                createEffectSummary(resources, it)
            },
            SettingCard(TYPE_PHOTO_LOADING) {
                createLoadingSummary(resources, it)
            }
    )
    /**
     * These four lookup maps link stored keys to display labels, and init fills them from paired
     * resource arrays.
     */
    val categories = HashMap<String, String>()
    val filters = HashMap<String, String>()
    val screenFit = HashMap<String, String>()
    val interval = HashMap<Int, String>()

    init {
        categories.putAll(resources, R.array.categories_keys, R.array.categories)
        filters.putAll(resources, R.array.filters_keys, R.array.filters)
        screenFit.putAll(resources, R.array.screen_fit_keys, R.array.screen_fit)
        interval.putAllInt(resources, R.array.interval_minutes, R.array.interval)
    }

    /**
     * viewType is a layout resource id from getItemViewType, so it can be inflated directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SettingsHolder(parent.inflate(viewType))

    override fun onBindViewHolder(holder: SettingsHolder, position: Int) =
            holder.bind(data[position], userSettings)

    /**
     * The else branch is reached only for a type outside the three in data.
     */
    override fun getItemViewType(position: Int) = when (data[position].type) {
        TYPE_PHOTO_STREAM -> R.layout.item_card_settings_source
        TYPE_PHOTO_EFFECT -> R.layout.item_card_settings_effect
        TYPE_PHOTO_LOADING -> R.layout.item_card_settings_behavior
        else -> R.layout.item_card_settings_gestures
    }

    override fun getItemCount() = data.size

    private fun createSourceSummary(resources: Resources, userSettings: UserSettings): String {
        val sb = StringBuilder()

        // A local source gives the label, a colon, a line break and the folder path; none of the
        // feed details are added.
        if (userSettings.source == "local") {
            sb.append(resources.getString(R.string.LocalFolder)).append(":")
                    .append("\n").append(userSettings.localPath)
        } else {
            // A feature outside the listed keys gives an empty string, which still fills the
            // summary_feed template.
            val feature = when (userSettings.feature) {
            "popular" -> resources.getString(R.string.Popular)
            "fresh_today" -> resources.getString(R.string.fresh_today)
            "fresh_week" -> resources.getString(R.string.fresh_week)
            "search" -> resources.getString(R.string.summary_Search, userSettings.search)
            "user_favorites" -> resources.getString(R.string.summary_Favorites)
            "user_friends" -> resources.getString(R.string.summary_Friends)
            "user" -> resources.getString(R.string.summary_User)
            else -> ""
            }

            sb.append(resources.getString(R.string.summary_feed, feature))

            // The categories line is added only when filtering is on and at least one category is
            // chosen; each key becomes its label, and the labels are joined with commas.
            if (userSettings.categoryFilter && userSettings.categories.isNotEmpty()) {
                sb.append("\n").append(resources.getString(R.string.summary_categories,
                        userSettings.categories.map { categories[it] }.joinToString(", ")))
            }

            if (userSettings.nsfw) {
                sb.append("\n").append(resources.getString(R.string.summary_nsfw))
            }
        }

        return sb.toString()
    }

    private fun createEffectSummary(resources: Resources, userSettings: UserSettings): String {
        val sb = StringBuilder()

        // With no filter, only that label is shown; otherwise strength and label fill a template,
        // so a strength of 70 becomes "70%".
        if (userSettings.filter == "no_filter") {
            sb.append(filters[userSettings.filter])
        } else {
            sb.append(resources.getString(R.string.summary_filter, "${userSettings.filterStrength}%", filters[userSettings.filter]))
        }

        // The blur line appears only for a positive blur value.
        if (userSettings.blur > 0) {
            sb.append("\n").append(resources.getString(R.string.summary_blur, userSettings.blur))
        }

        // The screen fit line is always added last.
        sb.append("\n").append(resources.getString(R.string.summary_screen_fit, screenFit[userSettings.screenFit]))

        return sb.toString()
    }

    private fun createLoadingSummary(resources: Resources, userSettings: UserSettings): String {
        val sb = StringBuilder()

        // The interval label is looked up by the interval value. The Wi-Fi note appears only with
        // automatic refresh.
        if (userSettings.automaticRefresh) {
            sb.append(resources.getString(R.string.summary_auto_refresh, interval[userSettings.interval]))

            if (userSettings.wifiOnly) {
                sb.append("\n").append(resources.getString(R.string.wifiOnly))
            }
        } else {
            sb.append(resources.getString(R.string.summary_manual_refresh))
        }

        return sb.toString()
    }
}
