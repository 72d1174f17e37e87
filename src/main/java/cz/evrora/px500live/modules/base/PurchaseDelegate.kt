/*
 * Wraps IabHelper to check for and buy one unlock product, and reports the result to an
 * UnlockListener. Building the delegate starts billing setup. When setup succeeds, it queries the
 * inventory, and a verified purchase there decides between unlockViews and lockViews. buy starts
 * the purchase flow only after setup has succeeded. The hosting activity must pass its results to
 * onActivityResult, and release disposes the helper.
 */
package cz.evrora.px500live.modules.base

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import cz.evrora.px500live.R
import cz.evrora.px500live.billing.Consts
import cz.evrora.px500live.billing.IabHelper
import cz.evrora.px500live.billing.IabResult
import cz.evrora.px500live.billing.Inventory
import cz.evrora.px500live.billing.Purchase
import cz.evrora.px500live.billing.Security

import timber.log.Timber

class PurchaseDelegate(
		val activity: Activity,
		val unlockListener: UnlockListener
) {

	private val PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
	private var purchaseHelper: IabHelper
	/**
	 * This is set only in the setup callback when setup succeeds, so until then buy does nothing.
	 */
	private var setupComplete: Boolean = false

	init {
		Timber.d("Setting up In-app Billing")
		purchaseHelper = IabHelper(activity.getApplication(), PUBLIC_KEY)
		purchaseHelper.startSetup { result ->
			if (result.isSuccess) {
				queryInventory()
				setupComplete = true
			} else {
				Timber.d("Problem setting up In-app Billing: %s", result)
			}
		}
	}

	/**
	 * One object handles both the inventory query and the purchase flow, so both paths check the
	 * signature against PUBLIC_KEY before they unlock the views.
	 */
	private val listener = object
		: IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener {

		override fun onIabPurchaseFinished(result: IabResult?, info: Purchase?) {
			if (result != null && result.isSuccess) {
				if (Consts.UNLOCK_PRODUCT_ID == info?.sku) {
					val premium = Security.verifyPurchase(PUBLIC_KEY, info?.originalJson, info?.signature)
					if (premium) {
						unlockListener.unlockViews()
						Toast.makeText(activity.applicationContext, R.string.Premium_Unlocked, Toast.LENGTH_LONG).show()
					}
				}
			}
		}

		override fun onQueryInventoryFinished(result: IabResult?, inv: Inventory?) {
			if (result != null && result.isSuccess) {
				val info = inv?.getPurchase(Consts.UNLOCK_PRODUCT_ID)
				// A missing purchase counts as not purchased, so the views get locked. A failed
				// query calls neither method and leaves the views as they are.
				val purchase = if (info != null) Security.verifyPurchase(PUBLIC_KEY, info.originalJson, info.signature) else false
				if (purchase) {
					unlockListener.unlockViews()
				} else {
					unlockListener.lockViews()
				}
			}
		}
	}

	private fun queryInventory() {
		try {
			purchaseHelper.queryInventoryAsync(listener)
		} catch (e: IabHelper.IabAsyncInProgressException) {
			Timber.e(e, "Query SKUs failed")
		}
	}

	fun buy() {
		try {
			if (setupComplete)
				// 1001 is the request code, and onActivityResult passes on only results that carry
				// this same code.
				purchaseHelper.launchPurchaseFlow(activity, Consts.UNLOCK_PRODUCT_ID, 1001, listener)
		} catch (e: IabHelper.IabAsyncInProgressException) {
			Timber.e(e, "Failed to launchPurchaseFlow")
		}
	}

	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == 1001) {
			purchaseHelper.handleActivityResult(requestCode, resultCode, data)
		}
	}

	fun release() {
		try {
			purchaseHelper.dispose()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	interface UnlockListener {
		fun lockViews()
		fun unlockViews()
	}

}
