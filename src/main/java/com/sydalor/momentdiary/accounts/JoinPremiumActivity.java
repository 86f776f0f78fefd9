/*
 * Premium sign-up screen showing a carousel of feature images and titles in a caller-chosen order,
 * with an optional alert on open. The join button first opens a terms screen. Only when that
 * screen returns RESULT_OK does onActivityResult start the purchase path chosen by
 * ProductManager.TYPE. For VANILLA, the purchase outcome sets this activity's result before it
 * finishes. Dialogs are collected in alertDialogManager and all of them are dismissed on destroy.
 */
package com.sydalor.momentdiary.accounts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.utils.AlertDialogManager;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;
import com.sydalor.momentdiary.widget.CarouselView;

@ContentView(R.layout.accounts_activity_join_premium)
public class JoinPremiumActivity extends SimpleHeaderUIActivity {

    /**
     * Optional string resource id. A value of 0, or no extra, means no alert is shown on open.
     */
    public static final String EXTRA_ALERT_MESSAGE_ID = "extra_alert_msg_id";
    /**
     * Optional order array. When it is absent, ORDER_SKIN_FIRST is used.
     */
    public static final String EXTRA_CARUSEL_ORDER = "extra_carusel_order";

    private static final int REQ_TERMS_INFO = 1;
    /**
     * Passed to the adapter in parallel with TITLE_IDS, so both arrays hold the four features in
     * the same order and at the same length.
     */
    private static final int[] DRAWABLE_IDS = {
            R.drawable.accounts_activity_join_premium_carousel_skin,
            R.drawable.accounts_activity_join_premium_carousel_sticker,
            R.drawable.accounts_activity_join_premium_carousel_backup,
            R.drawable.accounts_activity_join_premium_carousel_table
    };
    private static final int[] TITLE_IDS = {
            R.string.accounts_activity_join_premium_carousel_title_skin,
            R.string.accounts_activity_join_premium_carousel_title_sticker,
            R.string.accounts_activity_join_premium_carousel_title_backup,
            R.string.accounts_activity_join_premium_carousel_title_table
    };

    /**
     * Each order lists the indices 0 to 3 of DRAWABLE_IDS and TITLE_IDS exactly once. For example,
     * ORDER_BACKUP_FIRST starts with index 2, the backup entries, followed by 0, 1 and 3.
     */
    public static final int[] ORDER_SKIN_FIRST = { 0, 1, 2, 3 };
    public static final int[] ORDER_STICKER_FIRST = { 1, 0, 2, 3 };
    public static final int[] ORDER_BACKUP_FIRST = { 2, 0, 1, 3 };

    private JoinPremiumCarouselAdapter adapter;

    @Inject private AlertDialogManager alertDialogManager;
    @Inject private BillingUtility billingUtility;
    @ViewById(R.id.carouselView) private CarouselView carouselView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injection.injectActivity(this, JoinPremiumActivity.class);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.accounts_activity_join_premium_title);

        int[] order = getIntent().getIntArrayExtra(EXTRA_CARUSEL_ORDER);
        if(order == null) {
            order = ORDER_SKIN_FIRST;
        }

        adapter = new JoinPremiumCarouselAdapter(this, DRAWABLE_IDS, TITLE_IDS, order);
        carouselView.setAdapter(adapter);

        billingUtility.startSetupAndQueryInventoryAsync(Injection.getBean(BillingCallback.class));

        int msgId = getIntent().getIntExtra(EXTRA_ALERT_MESSAGE_ID, 0);
        if(msgId != 0) {
            alertDialogManager.add(Alert.show(this, msgId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertDialogManager.dismissAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and a terms screen left without RESULT_OK, are ignored
        // and leave this screen open.
        if(requestCode == REQ_TERMS_INFO) {
            if(resultCode == RESULT_OK) {
                switch (ProductManager.TYPE) {
                    case VANILLA:
                        if (!billingUtility.subscriptionsSupported()) {
                            // On a device without subscription support, the only action is to
                            // acknowledge the alert, which sets a cancelled result and closes the
                            // screen.
                            alertDialogManager.add(Alert.show(this, R.string.account_info_error_device_not_supported, 0,
                                    4, (dialog, i) -> {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }));
                            return;
                        }
                        billingUtility.launchSubscriptionPurchaseFlow(this, Sku.SUBSCRIPTION_190, (utility, result, purchase) -> {
                            // The shared callback runs first, so its purchase handling happens
                            // before this screen reports the outcome and closes.
                            Injection.getBean(BillingCallback.class).onPurchaseFinished(utility, result, purchase);
                            if(result.isSuccess()) {
                                setResult(RESULT_OK);
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            finish();
                        });
                        break;
                    case AU:
                        // For AU, a web page is opened in a viewer, and this activity stays open
                        // with no result set.
                        Intent openAuOnePage = new Intent(Intent.ACTION_VIEW);
                        openAuOnePage.setData(Uri.parse("http://auone.jp/"));
                        startActivity(openAuOnePage);
                        break;
                    default:
                        Log.e("未実装：" + ProductManager.TYPE + "の課金");
                        break;
                }
            }
        }
    }

    @Override
    protected void onCloseBtnClick() {
        // Set before the base close so the caller sees a cancellation rather than any result set
        // earlier.
        setResult(RESULT_CANCELED);

        super.onCloseBtnClick();
    }

    @OnClick(R.id.joinPremiumBtn)
    private void onJoinPremiumBtnClick() {
        Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        intent.putExtra("terms", 2);
        // The terms screen's result comes back to onActivityResult under REQ_TERMS_INFO, which
        // decides whether the purchase starts.
        startActivityForResult(intent, REQ_TERMS_INFO);
    }
}
