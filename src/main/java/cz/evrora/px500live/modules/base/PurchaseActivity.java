/*
 * Base activity that hides the window title, loads the app's default shared preferences for
 * subclasses, and routes purchase work through a PurchaseDelegate. The activity registers itself
 * as the delegate's unlock listener. buy() and every activity result are forwarded to the
 * delegate, which is released when the activity is destroyed.
 */
package cz.evrora.px500live.modules.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class PurchaseActivity extends FragmentActivity implements PurchaseDelegate.UnlockListener {
    protected SharedPreferences prefs;
    private PurchaseDelegate purchaseDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content view is set, so this
        // stays at the top of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        purchaseDelegate = new PurchaseDelegate(this, this);
    }

    public void buy() {
        purchaseDelegate.buy();
    }

    @Override
    public void lockViews() {

    }

    @Override
    public void unlockViews() {

    }

    @Override
    public void onDestroy() {
        // The delegate is released before super.onDestroy(), while the activity is still fully
        // alive.
        purchaseDelegate.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        purchaseDelegate.onActivityResult(requestCode, resultCode, intent);
    }
}
