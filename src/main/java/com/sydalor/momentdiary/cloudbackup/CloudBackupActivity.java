/*
 * Drives the cloud backup account screen: it shows the user name, the last sync time, premium info
 * and the auto-delete toggle, and it runs each sync through a small state machine. doProcess
 * dispatches on processState. PRE_EXEC logs in and moves to POST_LOGIN. A sync request there
 * prepares the sync list and, after confirmation or directly in auto mode, starts
 * CloudBackupService. The service's completion callback sets FINISH, and doProcess then returns
 * the state to POST_LOGIN. Silent mode skips view setup and on-screen dialogs, and auto mode syncs
 * without asking and closes afterwards. A single alertDialog field holds whichever dialog is
 * showing, so it can be dismissed from anywhere.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.accounts.ChangePasswordActivity;
import com.sydalor.momentdiary.accounts.DeleteAccountActivity;
import com.sydalor.momentdiary.accounts.TermsInfoActivity;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.StickerShopActivity;
import com.sydalor.momentdiary.thirdparty.SmartPassManager;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Views, injected services and click handlers are bound through the annotations on the fields and
 * methods below.
 */
@ContentView(R.layout.cloudbackup_activity_cloudbackup)
public class CloudBackupActivity extends SimpleHeaderUIActivity {

    /**
     * Steps of one sync run. Each asynchronous callback sets the next value and then calls
     * doProcess again to act on it.
     */
    private static enum ProcessState {
        PRE_EXEC, POST_LOGIN, POST_PREPARE, POST_SYNC, FINISH;
    }

    /**
     * Request code for the terms screen opened by the join-premium button. onActivityResult starts
     * a purchase only when it returns RESULT_OK.
     */
    private static final int REQ_CODE_JOIN_PREMIUM = 1;

    /**
     * Intent extra keys read once in onCreate. A missing extra leaves its flag false.
     */
    public final static String EXTRA_AUTO_CLOUDBACKUP = "autoCloudbackup";
    public final static String EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE = "autoCloudbackupSilentMode";
    public final static String ALL_SYNC = "allSync";

    @ViewById
    private TextView userNameTxt;

    @ViewById
    private TextView lastSyncDateTimeTxt;

    @ViewById
    private Button syncBtn;

    @ViewById
    private Button DownloadPremiumBtn;

    @ViewById
    private ToggleButton autoDeleteBtn;

    @ViewById
    private TextView autoDeleteText;

    @ViewById
    private View layout_premium;

    @ViewById
    private TextView premiumUserTxt;

    @ViewById(R.id.cancel_premium_btn)
    private Button cancelPremiumBtn;

    @ViewById
    private View layout_not_premium;

    @ViewById
    private TextView notpremiumUserTxt;

    @ViewById(R.id.join_premium_btn)
    private Button joinPremiumBtn;

    @ViewById
    private View joinPremiumGroup;

    @ViewById
    private TextView CloudbackupPremiumExplanation;

    @ViewById
    private Button showCloudBackupTermBtn;

    @ViewById
    private Button showPremiumTermBtn;

    @ViewById
    private CheckBox allSyncCheckBox;

    @Inject
    private AccountBlzLogic accountBlzLogic;

    @Inject
    private CloudBackupBlzLogic cloudBackupBlzLogic;

    @Inject
    private Preferences pref;

    @Inject
    SmartPassManager spManager;

    @Inject
    private BillingUtility billingUtility;

    /** 表示中のダイアログ */
    private AlertDialog alertDialog;

    /**
     * Current step, read by doProcess and onResume. onCreate resets it to PRE_EXEC, so each new
     * instance logs in before it can sync.
     */
    private volatile ProcessState processState = ProcessState.PRE_EXEC;

    /** 同期開始日時 */
    private Date syncStartTime;

    /**
     * Set around the code's own setChecked and toggle calls, so onAutoDeleteBtnClick ignores those
     * changes instead of asking for confirmation and sending them to the server.
     */
    private boolean suppressAutoDeleteBtnEvent = false;

    private DateFormat localDateTimeFmt = DateUtils.getDateTimeForDisplayWithoutTimeZone();

    /**
     * The login progress dialog is shown only on the first login attempt of this instance. doLogin
     * clears the flag.
     */
    private boolean firstDiaplay = true;

    private boolean autoCloudbakcup = false;
    private boolean silentMode = false;
    // 処理中断フラグ
    private volatile boolean canceled = false;
    /**
     * A pending sync request. The POST_LOGIN branch consumes it and clears it, and the FINISH
     * branch uses it to start another run right away.
     */
    private volatile boolean syncFlag = false;
    private boolean allSyncFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras can be null when the activity is started without any, and then all three flags
        // stay false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            autoCloudbakcup = extras.getBoolean(EXTRA_AUTO_CLOUDBACKUP, false);
            silentMode = extras.getBoolean(EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE, false);
            allSyncFlg = extras.getBoolean(ALL_SYNC, false);
        }

        // In silent mode no views are set up here, and doLogin and onResume check silentMode
        // before touching them.
        if (!silentMode) {
            Injection.injectActivity(this, CloudBackupActivity.class);
            setTitleText(R.string.cloud_backup_title_cloud);
            autoDeleteBtn.setChecked(pref.isAutoDeleteRecord());
            autoDeleteBtn.setOnCheckedChangeListener(onAutoDeleteBtnClick);
            allSyncCheckBox.setChecked(allSyncFlg);
            if (accountBlzLogic.getUserStatus() != AccountBlzLogic.UserStatus.PREMIUM) {
                CloudbackupPremiumExplanation.setText(Html.fromHtml(getString(R.string.cloudbackup_premium_explanation)));
            }
        } else {
            Injection.inject(this, CloudBackupActivity.class);
        }

        // The parent onCreate runs only after the injected fields above are filled.
        super.onCreate(savedInstanceState);

        // サーバメンテナンスを検出した場合
        if (CloudServerStatusManager.isServerSuspend()) {
            // The maintenance dialog cannot be cancelled, and its only button closes the screen.
            // The code below still runs while the dialog is up.
            new AlertDialog.Builder(this).setTitle(
                    App.getContext().getString(R.string.dialog_server_maintenance_msg))
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();

                        // 画面を閉じる
                        finish();
                    }).setCancelable(false).show();
        }
        processState = ProcessState.PRE_EXEC;
        // Billing setup runs asynchronously, and onDestroy unbinds it.
        billingUtility.startSetupAndQueryInventoryAsync(Injection.getBean(BillingCallback.class));
        firstDiaplay = true;


        // Tries to update the device's security provider. Either failure is only logged, and the
        // screen goes on.
        try {
            ProviderInstaller.installIfNeeded(App.getContext());
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is checked on every resume, so an unregistered user always ends up on the
        // registration screen.
        if (accountBlzLogic.getUserStatus() == AccountBlzLogic.UserStatus.UNREGISTERED) {
            // ユーザー未登録の場合
            startActivity(new Intent(this, CloudBackupRegisterActivity.class));
            finish();
            return;
        }

        if (!silentMode) {
            updateDisplay();
            showPermiumInfo();
        }
        // Runs on every resume except in POST_PREPARE. In PRE_EXEC this logs in; in POST_LOGIN it
        // does nothing unless syncFlag is set.
        if (processState != ProcessState.POST_PREPARE) {
            doProcess();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the current dialog here keeps it from outliving the activity window.
        super.onDestroy();
        billingUtility.unbind();
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results are offered to the billing helper first, and only results it does not
        // handle reach the switch.
        if (billingUtility != null
                && billingUtility.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_JOIN_PREMIUM:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The product type picks the payment path: an in-app subscription, an external
                // page, or for any other type just a log entry.
                switch (ProductManager.TYPE) {
                    case VANILLA:
                        // Devices without subscription support get an error dialog and no purchase
                        // flow.
                        if (!billingUtility.subscriptionsSupported()) {
                            Alert.show(this, R.string.account_info_error_device_not_supported);
                            break;
                        }
                        billingUtility.launchSubscriptionPurchaseFlow(this,
                                        Sku.SUBSCRIPTION_190,
                                Injection.getBean(BillingCallback.class));
                        break;
                    case AU:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://auone.jp/"));
                        startActivity(intent);
                        break;
                    default:
                        Log.e("未実装：" + ProductManager.TYPE + "の課金");
                        break;
                }
            default:
                break;
        }

    }

    /**
     * Dispatches on processState. For example, a sync tap in POST_LOGIN sets syncFlag, runs
     * startPreparingCloudbackup and clears the flag. A later FINISH pass returns to POST_LOGIN,
     * clears canceled and, if another request is pending, recurses once into the POST_LOGIN branch
     * to start a new run.
     */
    private void doProcess() {
        switch (processState) {
            case PRE_EXEC:
                // ログインしてないので、ログイン処理を行う
                doLogin();
                break;
            case POST_LOGIN:
                // ログイン済みなので、同期の準備処理を実行する
                if (syncFlag) {
                    startPreparingCloudbackup();
                }
                // The flag is cleared even when it was not set, so a stale request cannot fire
                // later.
                syncFlag = false;
                break;
            case POST_PREPARE:
                // Only the presync callback enters this branch in auto mode. onResume skips
                // POST_PREPARE, so coming back to the screen while the confirmation dialog is open
                // does not start the backup.
                startCloudbackup();
                break;
            case POST_SYNC:
                // FINISH と同じ処理
            case FINISH:
                // In auto mode the screen closes once the run ends. The state is still reset
                // below.
                if (autoCloudbakcup) {
                    finish();
                }
                processState = ProcessState.POST_LOGIN;
                canceled = false;
                if (syncFlag) {
                    doProcess();
                }
                break;
            default:
        }

    }

    /**
     * ログイン。
     * ログインしていない状態なら、アカウントの認証を得る
     */
    private void doLogin() {
        // The progress dialog appears only on the first attempt and never in silent mode.
        if (firstDiaplay) {
            if (!silentMode) {
                alertDialog = ProgressDialog.show(this,
                        App.getContext().getString(R.string.cloud_backup_logining),
                        App.getContext().getString(R.string.cloud_backup_msg_logining));
            }
        }
        firstDiaplay = false;

        // The callback dismisses any progress dialog, then branches on the HTTP status of the
        // account request.
        accountBlzLogic.getAccountInfo(accountInfo -> {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            switch (accountInfo.getStatusCode()) {
                case java.net.HttpURLConnection.HTTP_OK:
                    processState = ProcessState.POST_LOGIN;
                    if (!silentMode) {
                        // 自動削除のチェックボックスのフラグを設定
                        suppressAutoDeleteBtnEvent = true;
                        autoDeleteBtn.setChecked(accountInfo.isAutoDeleteRecord());
                        suppressAutoDeleteBtnEvent = false;
                    }

                    // In auto mode a sync starts as soon as login succeeds.
                    if (autoCloudbakcup) {
                        syncFlag = true;
                        doProcess();
                    }
                    break;
                case java.net.HttpURLConnection.HTTP_UNAUTHORIZED:
                    // On 401 Unauthorized, closing the dialog logs out and moves to registration.
                    alertDialog = Alert.show(this, App.getContext().getString(R.string.cloud_backup_long_msg_login_failed),
                            App.getContext().getString(R.string.cloud_backup_login_failed),
                            4,
                            (dialog, which) -> {
                                dialog.dismiss();
                                // 再登録へ
                                doLogout();
                            });
                    break;
                default:
                    // Any other status shows a connection error, and closing the dialog closes the
                    // screen.
                    alertDialog = Alert.show(this,
                            App.getContext().getString(R.string.cloud_backup_msg_connection_error),
                            App.getContext().getString(R.string.cloud_backup_login_failed),
                            4,
                            (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                    break;
            }
        });
    }

    private void showPermiumInfo() {
        // Premium users get the premium layout and the cancel button. Everyone else only has the
        // all-sync check box made visible.
        if (accountBlzLogic.getUserStatus() == AccountBlzLogic.UserStatus.PREMIUM) {
            // 有料会員の時
            premiumUserTxt.setVisibility(View.VISIBLE);
            notpremiumUserTxt.setVisibility(View.GONE);
            cancelPremiumBtn.setVisibility(View.VISIBLE);
            joinPremiumBtn.setVisibility(View.GONE);
            layout_premium.setVisibility(View.VISIBLE);
            layout_not_premium.setVisibility(View.GONE);
            // The cancel button stays hidden for the au product type.
            if (ProductManager.isAuType()) {
                // auオプションの場合は非表示
                cancelPremiumBtn.setVisibility(View.GONE);
            }
        } else {
            // 無料会員の時
            allSyncCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 表示をアップデートする。
     */
    private void updateDisplay() {
        userNameTxt.setText(pref.getUserName());
        displayLastSyncDateTime();
    }

    /**
     * 最終同期日時を画面の「最終同期日時」に設定する。
     */
    private void displayLastSyncDateTime() {
        // Before the first sync, or when no stored time exists, the label reads "none" instead of
        // a date.
        if (pref.isFirstSync()) {
            lastSyncDateTimeTxt.setText(R.string.account_info_last_update_none);
            return;
        }

        Calendar lastSyncDateTime = pref.getLastSyncDateTimeForDisplay();
        if (lastSyncDateTime == null) {
            lastSyncDateTimeTxt.setText(R.string.account_info_last_update_none);
            return;
        }

        // Formats the stored calendar with the display formatter, which has no time zone.
        String lastSyncDateTimeString = localDateTimeFmt.format(lastSyncDateTime.getTime());
        lastSyncDateTimeTxt.setText(lastSyncDateTimeString);
    }

    @OnClick(R.id.sync_btn)
    private void onSyncClick(View view) {
        // In POST_LOGIN this prepares a sync at once. In PRE_EXEC it logs in first, and the
        // request stays pending. In FINISH or POST_SYNC the flag makes doProcess loop back to
        // POST_LOGIN and start a new run.
        syncFlag = true;
        doProcess();
    }

    @OnClick(R.id.logout_btn)
    private void onLogoutClick(View view) {
        // Logout takes two dialogs. Only the positive button of the first one goes on, and closing
        // the second one with any button logs out.
        alertDialog = Alert.show(this,
                R.string.account_info_logout_confirm,
                R.string.account_info_logout,
                3,
                (dialog, which) -> {
                    dialog.dismiss();

                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        return;
                    }

                    alertDialog = Alert.show(this,
                            R.string.account_info_back_register_activity,
                            R.string.account_info_logout,
                            4,
                            (dialog1, which1) -> doLogout());
                });
    }

    @OnClick(R.id.password_btn)
    private void onPasswordClick(View view) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.delete_user_btn)
    private void onDeleteUserClick(View view) {
        Intent intent = new Intent(this, DeleteAccountActivity.class);
        startActivity(intent);
    }

    /**
     * 同期実行前の準備処理を実行する。
     */
    private void startPreparingCloudbackup() {
        // The cancelable progress dialog goes up before the request, so the user can abort while
        // the list is prepared.
        showPerpareSyncDialog();

        // This time is later passed to CloudBackupService as "start_date" by startCloudbackup,
        // which depends on it being set here first.
        syncStartTime = new Date();// 同期開始日時を控える

        boolean allSync;
        // Silent mode has no check box, so the value comes from the ALL_SYNC intent extra.
        if (silentMode) {
            allSync = allSyncFlg;
        } else {
            allSync = allSyncCheckBox.isChecked();
        }
        cloudBackupBlzLogic.prepareSyncListAsync(allSync, presyncResult -> {
            dismissDialog();

            // After a cancel the result is dropped. cancelSync already set FINISH, so the next
            // doProcess resets the state and the canceled flag.
            if (canceled) {
                return;
            }

            switch (presyncResult.getResultStatus()) {
                case NONE:
                    // 更新・削除の対象が0件の場合
                    if (presyncResult.getUpdatedCount() + presyncResult.getDeletedCount() == 0) {
                        processState = ProcessState.FINISH;
                        if (!autoCloudbakcup && !silentMode) {
                            alertDialog = Alert.show(this,
                                    R.string.cloud_backup_msg_all_updated,
                                    R.string.cloud_backup_presync_success);
                        }
                        if (silentMode) {
                            // トーストで表示する。
                            Toast.makeText(this, R.string.cloud_backup_msg_all_updated,
                                    Toast.LENGTH_SHORT).show();
                        }
                        doProcess();
                        break;
                    }
                    // With, say, 3 updated and 1 deleted, the state becomes POST_PREPARE. Auto
                    // mode starts the backup through doProcess, and otherwise a dialog shows both
                    // counts and onConfirmDoSyncDiagClick decides.
                    processState = ProcessState.POST_PREPARE;
                    // 自動バックアップの場合は確認なしで同期を実行する
                    if (autoCloudbakcup) {
                        doProcess();
                        break;
                    }
                    alertDialog = Alert.show(this,
                            getResources().getString(R.string.cloud_backup_msg_presync_details,
                                    presyncResult.getUpdatedCount(), presyncResult.getDeletedCount()),
                            getResources().getString(R.string.cloud_backup_presync_success),
                            12, onConfirmDoSyncDiagClick);
                    break;
                // The server sent a suspend status: its message is shown and the run ends.
                case SUSPEND:
                    processState = ProcessState.FINISH;
                    alertDialog = Alert.show(this, presyncResult.getErrorMessage());
                    doProcess();
                    break;
                default:
                    // Any other status shows a generic presync error and ends the run.
                    processState = ProcessState.FINISH;
                    alertDialog = Alert.show(this,
                            R.string.cloud_backup_msg_presync_error,
                            R.string.cloud_backup_presync_error);
                    doProcess();
                    break;
            }
        });
    }

    @OnClick(R.id.join_premium_btn)
    private void onJoinPremiumBtnClick(View view) {
        Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        // 規約の同意ボタンのみ表示するかを指定
        intent.putExtra("only_show_ok", false);
        // 「クラウドバックアップ規約」と「有料オプション規約」のどちらの本文を表示するかを指定
        intent.putExtra("terms", 2);
        // The terms screen shows the premium terms with an agree choice. Its result comes back to
        // onActivityResult under REQ_CODE_JOIN_PREMIUM.
        startActivityForResult(intent, REQ_CODE_JOIN_PREMIUM);
    }

    @OnClick(R.id.cancel_premium_btn)
    private void oncancelPremiumBtnClick(View view) {
        // GooglePlayのアプリ詳細画面へ遷移する
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.momentdiary"));
        startActivity(intent);
    }

    /**
     * データ自動削除の設定をサーバに送信する。
     * 
     * @param isOn true：ON、false：OFF
     */
    private void sendAutoDelete(boolean isOn) {
        alertDialog = ProgressDialog.show(this,
                App.getContext().getString(R.string.cloud_backup_communicating),
                App.getContext().getString(R.string.cloud_backup_msg_communicating));
        accountBlzLogic.setAutoDeleteAsync(isOn, statusCode -> {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (statusCode == java.net.HttpURLConnection.HTTP_OK) {
                alertDialog = Alert.show(CloudBackupActivity.this,
                        R.string.cloud_backup_long_msg_auto_delete);
            } else {
                // 異常があったので不確かであることを通知
                alertDialog = Alert.show(CloudBackupActivity.this,
                        R.string.cloud_backup_msg_auto_delete_failed,
                        R.string.cloud_backup_msg_auto_delete_error);
                // 異常があったので前の状態に戻す
                suppressAutoDeleteBtnEvent = true;
                // Flips the toggle back without re-entering onAutoDeleteBtnClick.
                autoDeleteBtn.toggle();
                suppressAutoDeleteBtnEvent = false;
            }
        });
    }

    private void showPerpareSyncDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.cloud_backup_title);
        dialog.setMessage(App.getContext().getResources().getString(R.string.cloud_backup_preparing));
        // The dialog can't be dismissed by back or an outside touch, so its Cancel button is the
        // only way out before the prepare callback closes it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
                (di, id) -> {
                    dismissDialog();
                    // Cancel marks the run canceled so the pending prepare result is ignored. In
                    // silent mode it also closes the screen.
                    cancelSync();
                    if (silentMode) {
                        finish();
                    }
                });

        alertDialog = dialog;
        // Skips showing the dialog while the activity is finishing. The field still holds it.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void cancelSync() {
        dismissDialog();
        canceled = true;
        // Moving to FINISH means the next doProcess call resets the run instead of continuing it.
        processState = ProcessState.FINISH;
    }

    /**
     * 表示されている場合はダイアログを消す。
     * 
     * @return 呼び出し前にダイアログが表示されていた場合は true。それ以外は false。
     */
    private boolean dismissDialog() {
        // Returns false when there is nothing to dismiss. Clearing the field afterwards makes
        // repeated calls no-ops.
        if (alertDialog == null || !alertDialog.isShowing()) {
            return false;
        }

        alertDialog.dismiss();
        alertDialog = null;

        return true;
    }

    /**
     * 有料オプション規約を表示する
     */
    @OnClick(2131296904)
    private void onShowPremiumTermBtnClick(View view) {
        Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        // OKボタンのみ表示するかを指定
        intent.putExtra("only_show_ok", true);
        // 「クラウドバックアップ規約」と「有料オプション規約」のどちらの本文を表示するかを指定
        intent.putExtra("terms", 2);
        startActivity(intent);
    }

    @OnClick(R.id.show_clodbackup_term_btn)
    private void onshowCloudBackupTermBtnClick(View view) {
        Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        // OKボタンのみ表示するかを指定
        intent.putExtra("only_show_ok", true);
        startActivity(intent);

    }

    @OnClick(2131296262)
    private void onDownloadPremiumBtnClick(View view) {
        // Opens the sticker shop and closes this screen.
        Intent i = new Intent(this, StickerShopActivity.class);
        startActivity(i);
        finish();
    }

    private CompoundButton.OnCheckedChangeListener onAutoDeleteBtnClick = new CompoundButton.OnCheckedChangeListener() {

        // Each change made by the user asks for confirmation first. Positive sends the new state
        // to the server, and negative flips the toggle back quietly.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // プログラムからの状態変更ではイベント処理を行わない
            if (suppressAutoDeleteBtnEvent) {
                return;
            }

            String text = isChecked ? App.getContext().getResources()
                    .getString(R.string.cloud_backup_msg_auto_delete_on)
                    : App.getContext().getResources()
                    .getString(R.string.cloud_backup_msg_auto_delete_off);

            Alert.show(CloudBackupActivity.this,
                    text, App.getContext().getString(R.string.cloud_backup_auto_delete_account),
                    12, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // isChecked is the state the user switched to.
                                    sendAutoDelete(isChecked);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:// 元の状態に戻す
                                    suppressAutoDeleteBtnEvent = true;
                                    autoDeleteBtn.toggle();
                                    suppressAutoDeleteBtnEvent = false;
                                    break;
                                default:
                                    // do nothing
                                    break;
                            }
                        }
                    });
        }
    };

    /**
     * Handles the confirmation after presync. Positive starts the backup directly rather than
     * through doProcess. Negative returns to POST_LOGIN, so the next sync tap prepares a fresh
     * list.
     */
    private DialogInterface.OnClickListener onConfirmDoSyncDiagClick = (dialog, which) -> {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                startCloudbackup();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                processState = ProcessState.POST_LOGIN;
                break;
            default:
                break;
        }
    };

    /**
     * 現在の向きで回転を固定
     */
    private void lockOrientation() {
        // Fixes the screen to its current orientation while the backup runs. onComplete unlocks
        // it, and any other orientation value leaves the setting unchanged.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * 回転固定の解除
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    /**
     * Needs syncStartTime from startPreparingCloudbackup. It starts the service with that time,
     * broadcasts the running status and registers for completion, then shows a progress dialog
     * that cannot be hidden in auto mode.
     */
    private void startCloudbackup() {
        lockOrientation();

        Intent startServiceIntent = new Intent(getApplicationContext(), CloudBackupService.class);
        startServiceIntent.putExtra("start_date", syncStartTime.getTime());
        startService(startServiceIntent);
        CloudBackupManager.broadcastStatus(true);
        CloudBackupManager.registerListener(onStatusChangeListener);

        if (autoCloudbakcup) {
            showCloudBackupDialog(false);
        } else {
            showCloudBackupDialog();
        }
    }

    /**
     * Handles the end of a run. The listener unregisters itself so each run reports once, then
     * sets FINISH and lets doProcess reset to POST_LOGIN (or close the screen in auto mode).
     */
    private CloudBackupManager.OnStatusChangeListener onStatusChangeListener = new CloudBackupManager.OnStatusChangeListener() {
        @Override
        public void onComplete(int target, int errorCount, boolean success) {
            CloudBackupManager.unregisterListener(this);
            processState = ProcessState.FINISH;

            Toast.makeText(CloudBackupActivity.this,
                    R.string.accounts_and_cloud_backup_toast_msg_backup_completed,
                    Toast.LENGTH_SHORT).show();
            doProcess();
            if (!autoCloudbakcup) {
                // The display is refreshed only when the screen stays open, so the new last sync
                // time appears.
                updateDisplay();
            }
            unlockOrientation();
        }
    };

    private void showCloudBackupDialog() {
        showCloudBackupDialog(true);
    }

    private void showCloudBackupDialog(boolean hideable) {
        // Kept in alertDialog so that dismissDialog and onDestroy can close it.
        alertDialog = new CloudbackupProgressDialog(this, hideable);
        alertDialog.show();
    }

    private void doLogout() {
        // Logs out, then sends the user to the pre-registration screen and closes this one.
        accountBlzLogic.logout();
        forwardRegisterActivity();
    }

    private void forwardRegisterActivity() {
        Intent intent = new Intent(getApplicationContext(), CloudBackupPreRegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
