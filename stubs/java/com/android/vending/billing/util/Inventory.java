// Stand-in for the Play billing helper, not the real one: its inventory, which holds no purchase.
package com.android.vending.billing.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
