/*
 * Shows a lock overlay with a buy button on top of the card while locked is true, and removes it
 * when locked is false. Callers set locked and pass the purchase action to setPurchaseListener.
 */
package cz.evrora.px500live.modules.base

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.Button

import cz.evrora.px500live.R
import cz.evrora.px500live.ext.inflate

class LockableCardView @JvmOverloads constructor(
		context: Context?,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

	private val lockView: View = inflate(R.layout.card_lock_overlay)

	var locked: Boolean = true
		set(value) {
			field = value
			refreshLockState()
		}

	override fun onFinishInflate() {
		super.onFinishInflate()
		refreshLockState()
	}

	private fun refreshLockState() {
		if (locked) {
			// The parent check keeps the overlay from being added twice when locked is set to true
			// more than once.
			if (lockView.parent == null)
				addView(lockView)
		} else {
			removeView(lockView)
		}
	}

	fun setPurchaseListener(purchaseAction: () -> Unit) {
		lockView.findViewById<Button>(R.id.btnBuy).setOnClickListener { purchaseAction() }
	}

}
