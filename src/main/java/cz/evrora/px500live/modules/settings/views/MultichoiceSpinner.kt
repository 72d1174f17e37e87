package cz.evrora.px500live.modules.settings.views

import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * A spinner whose click opens a multi-choice list. The closed spinner shows the chosen items, or
 * allText when every item is chosen; the listener hears the choice when the list is closed.
 */
class MultichoiceSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.spinnerStyle) : Spinner(context, attrs, defStyleAttr) {

    private var items: List<String> = emptyList()
    private var selected = BooleanArray(0)
    private var allText = ""
    private var listener: MultiSpinnerListener? = null

    interface MultiSpinnerListener {
        fun onItemsSelected(selected: BooleanArray)
    }

    fun setItems(items: List<String>, allText: String, listener: MultiSpinnerListener) {
        this.items = items
        this.allText = allText
        this.listener = listener
        setSelection(BooleanArray(items.size))
    }

    /**
     * Checks the items by index without telling the listener.
     */
    fun setSelection(selected: BooleanArray) {
        this.selected = selected.copyOf(items.size)
        val text = if (this.selected.all { it }) allText
        else items.filterIndexed { i, _ -> this.selected[i] }.joinToString(", ")
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, arrayOf(text))
    }

    override fun performClick(): Boolean {
        val checked = selected.copyOf()
        AlertDialog.Builder(context)
                .setMultiChoiceItems(items.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .setOnDismissListener {
                    setSelection(checked)
                    listener?.onItemsSelected(checked)
                }
                .show()
        return true
    }
}
