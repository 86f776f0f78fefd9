/*
 * Screen asking the user to cancel an older subscription through the app's store page, with a
 * checkbox to stop showing the screen again. Ticking the box raises a confirmation dialog whose
 * Cancel button unticks it again. The choice is saved only when the activity pauses with the box
 * still ticked. However the screen is closed, the caller receives RESULT_OK.
 */
package com.sydalor.momentdiary.accounts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

@ContentView(R.layout.accounts_activity_cancel_old_subscription)
public class CancelOldSubscriptionActivity extends SimpleHeaderUIActivity {

    @Inject private Preferences pref;
    @ViewById CheckBox dontShowMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first so that pref and dontShowMe are filled before prepareCheckBox reads
        // the checkbox.
        Injection.injectActivity(this, CancelOldSubscriptionActivity.class);
        super.onCreate(savedInstanceState);
        prepareCheckBox();
    }

    @Override
    public void finish() {
        // RESULT_OK is returned however the screen is left, including by back or close.
        setResult(RESULT_OK, null);
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preference is written on each pause while the box is ticked and is never cleared
        // here, so unticking later does not undo an earlier save.
        if(dontShowMe.isChecked()) {
            pref.setHideCancelOldSubscription(true);
        }
    }
    @OnClick
    public void onStoreBtnClick(View view) {
        // Opens this app's own store listing through the market scheme. If no activity can handle
        // it, the exception is logged and the screen stays as it is.
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + App.getContext().getPackageName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(e);
        }
    }

    public void prepareCheckBox() {
        dontShowMe.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unticking through the Cancel button calls this listener again, but isChecked is then
            // false, so no second dialog appears.
            if(dontShowMe.isChecked()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.accounts_hide_cancel_old_subscription_title)
                        .setMessage(R.string.accounts_hide_cancel_old_subscription_message)
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dontShowMe.setChecked(false);
                            }
                        })
                        .show();
            }
        });
    }
}
