/*
 * Checks the subscription screen's terms dialog and its join button. The terms body must begin
 * with a fixed heading line, and joining must end in the unavailable toast with nothing left
 * waiting in BillingService.
 */
package com.sydalor.momentdiary.billing;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.sydalor.momentdiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older subscription screen on Market Billing v2, whose store service can't be had here: the
 * request is made and comes back unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinSubscriptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void termsAreShownAndTheContractRequestComesBackUnavailable() {
        JoinSubscriptionActivity join = Robolectric.buildActivity(JoinSubscriptionActivity.class).setup().get();
        join.findViewById(R.id.button_view_terms).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        String body = ((TextView) shadowOf(terms).getView().findViewById(R.id.terms_body)).getText().toString();
        // The body is passed as the assertion message, so a failure shows the text that was on
        // screen.
        assertTrue(body, body.startsWith("Subscription terms\n"));

        join.findViewById(R.id.buttonJoinOrLeave).performClick();
        // Idles the main looper so the toast posted when the request comes back is shown before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.toast_contract_unavailable), ShadowToast.getTextOfLatestToast());
        // pendingRequests is read as a static field, so a size of zero means no request from this
        // process is still waiting.
        assertEquals(0, BillingService.pendingRequests.size());
    }
}
