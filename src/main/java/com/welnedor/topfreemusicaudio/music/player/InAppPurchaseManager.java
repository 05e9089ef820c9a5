/*
 * Runs in-app billing for the remove-ads product through a single shared instance. initiate
 * creates the IabHelper and starts an async setup. A successful setup sets mIsBillingSetupSuccess
 * and queries the inventory, and the result is written into SettingsPreferences. startPurchaseFlow
 * works only after that setup has succeeded. Otherwise it shows an error dialog. A finished
 * purchase of SKU_PREMIUM1 stores the remove-ads flag and then broadcasts
 * ACTION_REMOVE_ADS_PURCHASED. The listeners and handler all use mContext, which the most recent
 * call to initiate, setContext or startPurchaseFlow has set.
 */
package com.welnedor.topfreemusicaudio.music.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.welnedor.topfreemusicaudio.music.player.Activity.CooApplication;

public class InAppPurchaseManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    public volatile static InAppPurchaseManager manager;

    private IabHelper mBillingHelper;
    private AlertDialog mErrorDialog;
    boolean mIsPremium1Purchased = false;
    boolean mIsPremium2Purchased = false;
    boolean mIsPremium3Purchased = false;
    boolean mIsRemoveAdsPurchased = false;
    boolean mIsPremiumUserPurchased = false;
    boolean mSubscribedToInfiniteGas = false;
    private boolean mIsBillingSetupSuccess;
    private Context mContext;

    /**
     * Stores whether the inventory holds SKU_PREMIUM1, so an inventory without it writes false and
     * clears an earlier flag. A missing helper or a failed query returns without touching the
     * preference.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("TEST", "IAP Query inventory finished.");
            if (mBillingHelper == null) {
                // Handle failure
                Log.d("TEST", "IAP mBillingHelper null");
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + result);
                return;
            }
            Log.d("TEST", "IAP Query inventory was successful.");
            if (mContext == null) {
                // Falls back to the application context when no caller has supplied one yet.
                mContext = CooApplication.getAppContext();
            }
            if (mContext != null) {
                mIsRemoveAdsPurchased = inventory.hasPurchase(AppConfig.SKU_PREMIUM1);
                SettingsPreferences.setRemoveAds(mContext, mIsRemoveAdsPurchased);
                Log.d("TEST", "IAP REMOVE ADS " + mIsRemoveAdsPurchased);
            } else {
                Log.d("TEST", "IAP mGotInventoryListener context null");
            }

        }
    };

    /**
     * The switch handles only what == 1. It drops other pending 1 messages so repeats collapse
     * into one broadcast, then queues message 2 after 100 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mHandler.removeMessages(1);
                    mContext.sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));
                    mHandler.sendEmptyMessageDelayed(2, 100);
                    break;

            }
        }
    };

    public IabHelper getBillingHelper() {
        return mBillingHelper;
    }

// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // A failed purchase leaves the preference unchanged. On success the flag is saved
            // before the broadcast, so receivers that read SettingsPreferences.isRemoveAds already
            // see true.
            if (result.isFailure()) {
                // Handle error
                Log.d("TEST", "IAP result.isFailure() ");
                return;
            } else if (purchase != null && purchase.getSku().equals(AppConfig.SKU_PREMIUM1)) {
                Log.d("TEST", "IAP setPremium1Purchased true ");
                SettingsPreferences.setRemoveAds(mContext, true);
                mContext.sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));
            }
        }
    };

    public static InAppPurchaseManager getInstance() {
        if (manager == null) {
            manager = new InAppPurchaseManager();
        }
        return manager;
    }

    private InAppPurchaseManager() {

    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Must run before startPurchaseFlow. Setup finishes asynchronously, and until its callback
     * reports success, mIsBillingSetupSuccess stays false and purchases are refused.
     */
    public void initiate(Context context) {
        mContext = context;
        mBillingHelper = new IabHelper(context, AppConfig.base64EncodedPublicKey);
        mBillingHelper.enableDebugLogging(AppConfig.INAPP_PURCHASE_DEBUG_ENABLED);
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("TEST", "IAP Setup finished.");
                if (!result.isSuccess()) {
                    mIsBillingSetupSuccess = false;
                    return;
                }
                mIsBillingSetupSuccess = true;
                Log.d("TEST", "IAP Setup successful. Querying inventory.");
                checkPurchases();

            }
        });

    }


    /**
     * Queries only after a successful setup. The result arrives in mGotInventoryListener.
     */
    private void checkPurchases() {
        if (mIsBillingSetupSuccess) {
            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }


    /**
     * Replaces mContext with this activity, so the purchase callback saves and broadcasts through
     * it.
     */
    public void startPurchaseFlow(Activity context, String SKU) {
        mContext = context;
        if (mIsBillingSetupSuccess) {
            if (mBillingHelper != null) {
                // Clears IabHelper's async-in-progress marker, so launchPurchaseFlow is not
                // refused while an earlier operation such as the inventory query still counts as
                // running.
                mBillingHelper.flagEndAsync();
                Log.d("TEST", "IAP startPurchaseFlow ");
                // Request code 1001 equals AppConfig.REQUEST_PURCHASES_ADS. The listener is called
                // once IabHelper has handled the activity result for that code.
                mBillingHelper.launchPurchaseFlow(context, SKU, 1001, mPurchaseFinishedListener);
            }
        } else {
            // Shown when setup failed or has not finished yet.
            showAlertDialog(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.login_needed_message));
        }
    }

    /**
     * Shows a single OK dialog, themed Holo on API 11 and up and classic Light below. Any
     * exception while building or showing it is swallowed, so nothing reaches the caller.
     */
    public void showAlertDialog(Activity context, String title, String message) {
        mErrorDialog = null;
        try {
            ContextThemeWrapper wrapper;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                wrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
            builder.setMessage(message).setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            mErrorDialog = builder.create();
            mErrorDialog.show();
        } catch (Exception ex) {

        }
    }
}
