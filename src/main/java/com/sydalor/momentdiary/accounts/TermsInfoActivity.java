/*
 * Shows one of two terms texts with either a read-only OK button or an agree/disagree pair, both
 * chosen from the intent extras in onCreate. RESULT_CANCELED is set up front, so Back, OK and
 * Disagree all report no consent. Only the Agree click switches the result to RESULT_OK before
 * finishing.
 */
package com.sydalor.momentdiary.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;

/**
 * Shows the cloud backup terms, or with extra terms=2 the premium option terms. With
 * only_show_ok it is for reading (an OK button); otherwise it asks for consent and returns
 * RESULT_OK when the user agrees.
 */
@ContentView(R.layout.accounts_activity_terms_info)
public class TermsInfoActivity extends SimpleHeaderUIActivity {

    public static final String EXTRA_ONLY_SHOW_OK = "only_show_ok";
    public static final String EXTRA_TERMS = "terms";
    public static final int TERMS_CLOUD_BACKUP = 1;
    public static final int TERMS_PREMIUM = 2;

    @ViewById
    private TextView termsTxt;
    @ViewById
    private View okBtn;
    @ViewById
    private View agreeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @ViewById fields are never assigned in this class and are read a few lines below, so
        // this call has to stay ahead of those reads.
        Injection.injectActivity(this, TermsInfoActivity.class);
        super.onCreate(savedInstanceState);

        // Any terms value other than 2, including a missing extra, falls back to the cloud backup
        // terms.
        boolean premium = getIntent().getIntExtra(EXTRA_TERMS, TERMS_CLOUD_BACKUP) == TERMS_PREMIUM;
        setTitleText(premium ? R.string.accounts_terms_premium_title : R.string.accounts_terms_cloud_backup_title);
        termsTxt.setText(premium ? R.string.accounts_terms_premium_body : R.string.accounts_terms_cloud_backup_body);

        boolean onlyShowOk = getIntent().getBooleanExtra(EXTRA_ONLY_SHOW_OK, false);
        okBtn.setVisibility(onlyShowOk ? View.VISIBLE : View.GONE);
        agreeGroup.setVisibility(onlyShowOk ? View.GONE : View.VISIBLE);
        // Set here so that leaving by Back, or by OK in read-only mode, reports RESULT_CANCELED to
        // the caller.
        setResult(RESULT_CANCELED);
    }

    @OnClick
    private void onOkBtnClick(View view) {
        // Keeps the RESULT_CANCELED set in onCreate, because the read-only mode asks for no
        // consent.
        finish();
    }

    @OnClick
    private void onAgreeBtnClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick
    private void onDisagreeBtnClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
