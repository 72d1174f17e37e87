// Stand-in for the in-app billing library's IabHelper: there is no store here, so it answers unpaid.
package cz.evrora.px500live.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup succeeds, the inventory holds no purchase and a purchase flow ends without one. Answers
 * arrive later on the main thread, as the store's would.
 */
public class IabHelper {

    // The one purchase the inventory and the purchase flow hold; nothing in the app sets it (null: the store holds none).
    private static Purchase testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        start();
        final Inventory inventory = new Inventory();
        if (testPurchase != null) {
            inventory.addPurchase(testPurchase);
        }
        handler.post(() -> {
            asyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inventory);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        start();
        final Purchase purchase = testPurchase != null && testPurchase.getSku().equals(sku) ? testPurchase : null;
        handler.post(() -> {
            asyncInProgress = false;
            if (purchase != null) {
                listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful"), purchase);
            } else {
                listener.onIabPurchaseFinished(new IabResult(3, "No store: purchase flow ended without a purchase"), null);
            }
        });
    }

    /** No store activity is ever started, so there is no result of ours to take. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Pending answers are dropped. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        asyncInProgress = false;
    }

    private void start() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Another billing operation is in progress");
        }
        asyncInProgress = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
