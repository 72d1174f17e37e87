// Stand-in for the in-app billing library's Inventory: the purchases owned, by product id.
package cz.evrora.px500live.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** Null when the product is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
