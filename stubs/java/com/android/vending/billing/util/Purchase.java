// Stand-in for the Play billing helper, not the real one: its purchase, which the stand-in never makes.
package com.android.vending.billing.util;

public class Purchase {

    private String mSku;

    public String getSku() {
        return mSku;
    }
}
