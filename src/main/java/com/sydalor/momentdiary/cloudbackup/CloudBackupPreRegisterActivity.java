/*
 * Both buttons open the same form, CloudBackupRegisterActivity. EXTRA_LOGIN false means a new
 * account and true means an existing one. This screen then closes itself. The terms button instead
 * opens TermsInfoActivity with EXTRA_ONLY_SHOW_OK set and keeps this screen open beneath it.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.TermsInfoActivity;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;

/**
 * Entrance for a user without a backup account: what cloud backup does, and the way to make a new
 * account or to log in with an existing one.
 */
@ContentView(R.layout.cloudbackup_activity_pre_register)
public class CloudBackupPreRegisterActivity extends SimpleHeaderUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Injection.injectActivity(this, CloudBackupPreRegisterActivity.class);
        super.onCreate(savedInstanceState);
        setTitleText(R.string.cloud_backup_title_cloud);
    }

    @OnClick
    private void onRegisterBtnClick(View view) {
        openForm(false);
    }

    @OnClick
    private void onLoginBtnClick(View view) {
        openForm(true);
    }

    @OnClick
    private void onShowTermBtnClick(View view) {
        Intent intent = new Intent(this, TermsInfoActivity.class);
        // Unlike the two form buttons, this does not finish the activity, so Back returns here.
        intent.putExtra(TermsInfoActivity.EXTRA_ONLY_SHOW_OK, true);
        startActivity(intent);
    }

    private void openForm(boolean login) {
        Intent intent = new Intent(this, CloudBackupRegisterActivity.class);
        // The same form serves both paths; this flag alone decides which one it shows.
        intent.putExtra(CloudBackupRegisterActivity.EXTRA_LOGIN, login);
        startActivity(intent);
        // Finishing takes this entrance off the back stack, so Back from the form does not return
        // to it.
        finish();
    }
}
