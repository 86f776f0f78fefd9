/*
 * Tests the premium and subscription screens. The default billing setup answers unpaid, and a test
 * installs PaidStore through InAppBilling.set when it needs a completed purchase. The screens are
 * built one by one with Robolectric, so results from TermsInfoActivity are handed to
 * JoinPremiumActivity with receiveResult. Purchases are checked through Preferences.isSubscribed.
 * The cancel screen's don't-show-again choice is checked after the activity is destroyed.
 */
package com.sydalor.momentdiary.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.pref.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium and subscription screens on the billing stand-in (stubs/com/android/vending/billing),
 * which answers unpaid; only these tests swap in a store that has sold the subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {

    /** A store that supports subscriptions, owns the 190 one and sells every purchase. Tests only. */
    public static class PaidStore extends InAppBilling {
        @Override
        public int isBillingSupported(String itemType) {
            // Reports support for every item type.
            return RESPONSE_OK;
        }

        @Override
        public List<String> getPurchases(String itemType) {
            // Reports the 190 subscription as already owned, whatever item type is asked for.
            return Collections.singletonList(Sku.SUBSCRIPTION_190.getProductId());
        }

        @Override
        public int purchase(Activity activity, String productId, String itemType) {
            // Completes every purchase at once, with no store screen.
            return RESPONSE_OK;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences pref = Preferences.getInstance();

    @After
    public void unpaid() {
        // Clears any store installed by a test, so the next test starts without PaidStore.
        InAppBilling.set(null);
    }

    /** Opens the pitch, reads the terms, agrees, and hands the terms' answer back. */
    private JoinPremiumActivity joinThroughTheTerms(Intent pitch) {
        JoinPremiumActivity join = Robolectric.buildActivity(JoinPremiumActivity.class, pitch).setup().get();
        // Lets posted work on the main looper run before the join button is clicked.
        ShadowLooper.idleMainLooper();
        join.findViewById(R.id.joinPremiumBtn).performClick();
        Intent termsIntent = shadowOf(join).getNextStartedActivity();
        assertEquals(TermsInfoActivity.class.getName(), termsIntent.getComponent().getClassName());
        // Terms type 2 is the premium terms, the body checked below.
        assertEquals(2, termsIntent.getIntExtra("terms", 0));
        TermsInfoActivity terms = Robolectric.buildActivity(TermsInfoActivity.class, termsIntent).setup().get();
        assertEquals(app.getString(R.string.accounts_terms_premium_body),
                ((TextView) terms.findViewById(R.id.termsTxt)).getText().toString());
        terms.findViewById(R.id.agreeBtn).performClick();
        assertTrue(terms.isFinishing());
        // Hands the terms screen's result code to the join screen by hand, since the activities
        // were built separately.
        shadowOf(join).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        return join;
    }

    @Test
    public void joinPremiumShowsFourSlidesThenTheTermsThenTheStoreRefuses() {
        Intent pitch = new Intent(app, JoinPremiumActivity.class)
                .putExtra(JoinPremiumActivity.EXTRA_CARUSEL_ORDER, JoinPremiumActivity.ORDER_BACKUP_FIRST)
                .putExtra(JoinPremiumActivity.EXTRA_ALERT_MESSAGE_ID, R.string.cloud_backup_join_premium);
        JoinPremiumActivity join = Robolectric.buildActivity(JoinPremiumActivity.class, pitch).setup().get();
        // The extra's message id is shown in an alert as soon as the screen opens.
        assertEquals(app.getString(R.string.cloud_backup_join_premium),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ViewPager carousel = join.findViewById(R.id.carouselView);
        // ORDER_BACKUP_FIRST puts the backup slide first among the four.
        assertEquals(4, carousel.getAdapter().getCount());
        assertEquals(app.getString(R.string.accounts_activity_join_premium_carousel_title_backup),
                ((TextView) carousel.getChildAt(0).findViewById(R.id.carouselTitle)).getText().toString());
        // This first screen only checks the pitch. A fresh one goes through the terms below.
        join.finish();

        JoinPremiumActivity refused = joinThroughTheTerms(pitch);
        // With the default billing, agreeing to the terms ends in a "device not supported" alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.account_info_error_device_not_supported),
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(refused.isFinishing());
        // Acknowledging the alert finishes the screen with RESULT_CANCELED, and no subscription is
        // recorded.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertFalse(pref.isSubscribed(Sku.SUBSCRIPTION_190));
    }

    @Test
    public void disagreeingOrClosingBuysNothing() {
        // Built with no extras, so no pitch alert is expected.
        JoinPremiumActivity join = Robolectric.buildActivity(JoinPremiumActivity.class).setup().get();
        join.findViewById(R.id.joinPremiumBtn).performClick();
        Intent termsIntent = shadowOf(join).getNextStartedActivity();
        TermsInfoActivity terms = Robolectric.buildActivity(TermsInfoActivity.class, termsIntent).setup().get();
        terms.findViewById(R.id.disagreeBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(join).receiveResult(termsIntent, Activity.RESULT_CANCELED, null);
        // A cancelled terms result opens no dialog and leaves the join screen open. Only the close
        // button finishes it.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(join.isFinishing());
        join.findViewById(R.id.closeBtn).performClick();
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(join).getResultCode());
    }

    @Test
    public void withThePaidStandInJoiningBuysTheSubscription() {
        InAppBilling.set(new PaidStore());
        JoinPremiumActivity join = joinThroughTheTerms(new Intent(app, JoinPremiumActivity.class));
        // With PaidStore, agreeing to the terms buys the subscription and the screen finishes with
        // RESULT_OK.
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertTrue(pref.isSubscribed(Sku.SUBSCRIPTION_190));
    }

    @Test
    public void encourageNewSubscriptionAnswersItsCallerUnpaidThenPaid() {
        EncourageNewSubscriptionActivity unpaid = Robolectric.buildActivity(EncourageNewSubscriptionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With the default billing, the contract button buys nothing, and closing answers
        // RESULT_CANCELED.
        unpaid.findViewById(R.id.contractBtn).performClick();
        assertFalse(pref.isSubscribed(Sku.SUBSCRIPTION_190));
        unpaid.findViewById(R.id.closeBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());

        InAppBilling.set(new PaidStore());
        EncourageNewSubscriptionActivity paid = Robolectric.buildActivity(EncourageNewSubscriptionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With PaidStore, the same click records the subscription, and closing then answers
        // RESULT_OK.
        paid.findViewById(R.id.contractBtn).performClick();
        assertTrue(pref.isSubscribed(Sku.SUBSCRIPTION_190));
        paid.findViewById(R.id.closeBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    public void cancelOldSubscriptionOpensTheStoreAndDontShowAgainIsKept() {
        // The controller is kept so the activity can be driven to destroy, after which the stored
        // choice is checked.
        ActivityController<CancelOldSubscriptionActivity> controller =
                Robolectric.buildActivity(CancelOldSubscriptionActivity.class).setup();
        CancelOldSubscriptionActivity cancel = controller.get();
        cancel.findViewById(R.id.storeBtn).performClick();
        Intent store = shadowOf(cancel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());

        CheckBox dontShowMe = cancel.findViewById(R.id.dontShowMe);
        dontShowMe.setChecked(true);
        // Pressing the negative button unchecks the box again. Only the positive button keeps it
        // checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dontShowMe.isChecked());
        dontShowMe.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        cancel.findViewById(R.id.closeBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        // The choice is checked only after pause, stop and destroy have run.
        controller.pause().stop().destroy();
        assertTrue(pref.hideCancelOldSubscription());

        // Shown again and left without the box: the choice stays.
        Robolectric.buildActivity(CancelOldSubscriptionActivity.class).setup().pause().stop().destroy();
        // A later showing closed without ticking the box leaves the stored choice true.
        assertTrue(pref.hideCancelOldSubscription());
    }
}
