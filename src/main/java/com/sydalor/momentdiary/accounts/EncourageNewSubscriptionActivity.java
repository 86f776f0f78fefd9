/*
 * Offers the subscription purchase. Billing setup and the inventory query start on create with the
 * shared BillingCallback, and the contract button launches the purchase flow for SUBSCRIPTION_190.
 * Purchase results come back through onActivityResult and are passed to the billing utility. The
 * billing connection is unbound on destroy.
 */
package com.sydalor.momentdiary.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;

@ContentView(R.layout.encourage_new_subscription_activity)
public class EncourageNewSubscriptionActivity extends SimpleHeaderUIActivity {

    @Inject private BillingUtility billingUtility;
    @Inject private Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injection.injectActivity(this, EncourageNewSubscriptionActivity.class);
        super.onCreate(savedInstanceState);
        billingUtility.startSetupAndQueryInventoryAsync(Injection.getBean(BillingCallback.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingUtility != null) {
            billingUtility.unbind();
        }
    }

    @Override
    public void finish() {
        // The result reflects whether SUBSCRIPTION_190 is subscribed at close time, however the
        // screen was left. It must be set before finish() hands it to the caller.
        setResult(pref.isSubscribed(Sku.SUBSCRIPTION_190)? RESULT_OK: RESULT_CANCELED, null);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the billing utility, which needs it to complete
        // the purchase flow started from this screen.
        billingUtility.handleActivityResult(requestCode, resultCode, data);
    }

    @OnClick
    private void onContractBtnClick(View v) {
        // 定期購読がサポートされていない場合、以下の処理には進まない
        if (!billingUtility.subscriptionsSupported()) {
            return;
        }
        // The purchase outcome goes only to the shared callback. This screen does not close
        // itself, and finish later reads the subscription state to choose its result.
        billingUtility.launchSubscriptionPurchaseFlow(this, Sku.SUBSCRIPTION_190, Injection.getBean(BillingCallback.class));
    }
}
