/*
 * Shows the signed-in cloud backup account and drives a login, then prepare, then backup sequence,
 * with extras choosing an automatic or silent run. The sequence is a small state machine:
 * processState records the step reached, and doProcess, called from onResume, the sync button and
 * each async callback, runs the next step. Login and record listing run asynchronously through the
 * injected business-logic objects. The backup itself runs in CloudBackupService, and a
 * CloudBackupManager listener reports when it ends. The alertDialog field holds whichever single
 * dialog is open so that callbacks, cancel handling and onDestroy can close it.
 */
package com.sydalor.momentdiary.accounts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.billing.BillingCallback;
import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.billing.util.BillingUtility;
import com.sydalor.momentdiary.cloudbackup.CloudBackupBlzLogic;
import com.sydalor.momentdiary.cloudbackup.CloudBackupManager;
import com.sydalor.momentdiary.cloudbackup.CloudBackupPreRegisterActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupRegisterActivity;
import com.sydalor.momentdiary.cloudbackup.CloudBackupService;
import com.sydalor.momentdiary.cloudbackup.PrepareSyncResult;
import com.sydalor.momentdiary.core.SimpleHeaderUIActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.sticker.StickerShopActivity;
import com.sydalor.momentdiary.utils.Callback;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.ContentView;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.utils.injection.annotations.ViewById;
import com.sydalor.momentdiary.widget.Alert;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.Date;

@ContentView(R.layout.cloudbackup_activity_account_info)
public class AccountInfoActivity extends SimpleHeaderUIActivity {

    /**
     * When true, a successful login starts preparation, and preparation starts the backup without
     * asking. The activity finishes once the run reaches FINISH.
     */
    public static final String EXTRA_AUTO_CLOUDBACKUP = "autoCloudbackup";
    /**
     * The all-sync choice is read from this extra in silent mode. Otherwise it comes from
     * allSyncCheckBox, which onCreate also initialises from it.
     */
    public static final String ALL_SYNC = "allSync";
    /**
     * Silent mode skips theme, title and toggle setup and the user name and premium display in
     * onResume, and reports "nothing to sync" as a toast instead of a dialog.
     */
    public static final String EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE = "autoCloudbackupSilentMode";
    /**
     * プレミアムユーザー申し込みボタン押下時のOKButton押下結果
     */
    private static final int REQ_CODE_JOIN_PREMIUM = 1;

    /**
     * 現在の処理状況
     */
    private volatile ProcessState processState = ProcessState.PRE_EXEC;

    /**
     * ユーザー名表示
     */
    @ViewById
    private TextView userNameTxt;

    /**
     * 最終更新日時表示
     */
    @ViewById
    private TextView lastSyncDateTimeTxt;

    /**
     * すべて同期
     */
    @ViewById
    private CheckBox allSyncCheckBox;

    /**
     * 同期実行ボタン
     */
    @ViewById
    private Button syncBtn;

    /**
     * 自動削除ON・OFF
     */
    @ViewById
    private ToggleButton autoDeleteBtn;

    /**
     * 自動削除ON・OFF
     */
    @ViewById
    private TextView autoDeleteText;

    /**
     * プレミアム加入グループ
     */
    @ViewById
    private View joinPremiumGroup;


    /**
     * プレミアム加入ボタン
     */
    @ViewById
    private Button joinPremiumBtn;

    /**
     * 自動削除ボタンのイベントを抑止するためのflg
     */
    private boolean suppressAutoDeleteBtnEvent = false;
    /**
     * 表示中のダイアログ
     */
    private AlertDialog alertDialog;
    /**
     * 時刻表示用フォーマット
     */
    private DateFormat localDateTimeFmt = DateUtils.getDateTimeForDisplayWithoutTimeZone();
    /**
     * アカウント情報
     */
    @Inject
    private AccountBlzLogic accountBlzLogic;
    /**
     * Supplies the local auto-delete setting, the user name and the last sync time.
     */
    @Inject
    private Preferences pref;
    @ViewById
    private Button cancelPremiumBtn;
    /**
     * 初回表示フラグ。true:初めての表示、false:2回目以降の表示
     */
    private boolean firstDiaplay = true;

    /**
     * Lists the records to back up in startPreparingCloudbackup.
     */
    @Inject
    private CloudBackupBlzLogic cloudBackupBlzLogic;

    /**
     * 利用規約ボタン
     */

    @ViewById
    private Button showPremiumTermBtn;

    /**
     * CloudBackup利用規約ボタン
     */

    @ViewById
    private Button showCloudBackupTermBtn;

    /**
     * 有料アドオン購入チェックのための
     * BillingUtility
     */
    @Inject
    private BillingUtility billingUtility;

    /**
     * 同期開始日時
     */
    private Date syncStartTime;
    /**
     * プレミアム案内テキスト
     */
    @ViewById
    private TextView CloudbackupPremiumExplanation;

    @ViewById
    private Button DownloadPremiumBtn;

    @ViewById // プレミアムユーザのみ表示するレイアウト
    private View layout_premium;

    @ViewById // プレミアム会員ではない人の場合に表示するレイアウト
    private View layout_not_premium;

    @ViewById // プレミアムユーザのみ表示するテキスト
    private TextView premiumUserTxt;

    @ViewById // プレミアム会員ではない人の場合に表示するテキスト
    private TextView notpremiumUserTxt;

    /**
     * 自動実行フラグ。true:自動実行,false:マニュアル実行
     */
    private boolean autoCloudbakcup = false;
    /**
     * サイレントモードフラグ、true:サイレント、false:ノーマル
     */
    private boolean silentMode = false;


    /**
     * 中断フラグ
     */
    private volatile boolean canceled = false;

    /**
     * Set by the sync button or by a successful automatic login. doProcess consumes and clears it
     * only while the state is POST_LOGIN, so a later onResume does not start another sync.
     */
    private volatile boolean syncFlag =false;


    /**
     * Defaults to false when the extra is absent.
     */
    private boolean allSyncFlg = false;


    /**
     * Extras are read first because silentMode decides which injection path and view setup run.
     * super.onCreate is called only after that setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Bundle params = getIntent().getExtras();
        if (params != null) {
            autoCloudbakcup = params.getBoolean(EXTRA_AUTO_CLOUDBACKUP, false);
            silentMode = params.getBoolean(EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE, false);
            allSyncFlg = params.getBoolean(ALL_SYNC,false);
        }
        if (!silentMode) {
            setTheme(android.R.style.Theme_Light_NoTitleBar);
            Injection.injectActivity(this, AccountInfoActivity.class);
            setTitleText(R.string.account_info);
            // The saved state is applied before the listener is attached, so this setChecked
            // raises no confirmation dialog.
            autoDeleteBtn.setChecked(pref.isAutoDeleteRecord());
            autoDeleteBtn.setOnCheckedChangeListener(onAutoDeleteBtnClick);
            allSyncCheckBox.setChecked(allSyncFlg);
        } else {
            Injection.inject(this, AccountInfoActivity.class);
        }
        super.onCreate(savedInstanceState);
        CloudbackupPremiumExplanation.setText(Html.fromHtml(getString(R.string.cloudbackup_premium_explanation)));
        // PRE_EXEC makes the first onResume call doLogin.
        processState = ProcessState.PRE_EXEC;
        // Billing setup must start here, because onActivityResult gives billingUtility the first
        // chance at results and the purchase flow depends on it. onDestroy unbinds it.
        billingUtility.startSetupAndQueryInventoryAsync(Injection.getBean(BillingCallback.class));
        firstDiaplay = true;
    }

    // 自動削除ボタンを切り替えたときの動作
    private CompoundButton.OnCheckedChangeListener onAutoDeleteBtnClick = new CompoundButton.OnCheckedChangeListener() {
        // Asks for confirmation of each user change. OK sends the new value to the server, and
        // Cancel flips the button back.
        public void onCheckedChanged(final CompoundButton nButton, final boolean isChecked) {
            // Code that changes the button itself (the login result and the reverts) raises this
            // flag so that no confirmation dialog appears.
            if (!suppressAutoDeleteBtnEvent) {
                String message = "";
                if (isChecked) {
                    message = App.getContext().getResources().getString(R.string.cloud_backup_msg_auto_delete_on);
                } else {
                    message = App.getContext().getResources().getString(R.string.cloud_backup_msg_auto_delete_off);
                }
                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // isChecked is captured from the change that opened the dialog, so
                                // the server receives the state the user picked.
                                sendAutoDelete(isChecked);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // ボタン状態を元に戻す（これ以上イベントを発生させたくないので、抑止フラグを立てる）
                                suppressAutoDeleteBtnEvent = true;
                                // The toggle restores the previous state. Without the flag it
                                // would re-enter this listener and open another dialog.
                                autoDeleteBtn.toggle();
                                suppressAutoDeleteBtnEvent = false;
                                break;
                        }
                    }
                };
                Alert.show(AccountInfoActivity.this, message, App.getContext().getString(R.string.cloud_backup_auto_delete_account),
                        12, onOk);
            }
        }
    };

    /**
     * アクティビティがresumeになった場合に呼び出される
     */
    protected void onResume() {
        super.onResume();
        // The status is rechecked on every resume, so a user who logged out or was removed
        // elsewhere is sent to registration and this screen closes.
        if (accountBlzLogic.getUserStatus() == AccountBlzLogic.UserStatus.UNREGISTERED) {
            // 未ログインならばアクティビティ遷移
            final Intent intent = new Intent(AccountInfoActivity.this, CloudBackupRegisterActivity.class);
            this.startActivity(intent);
            finish();
        } else {
            if (!silentMode) {
                fillUserName();
                showPermiumInfo();
            }
            // On first resume the state is PRE_EXEC, so this logs in. On later resumes at
            // POST_LOGIN with syncFlag false, it does nothing.
            doProcess();
        }
    }


    /**
     * アクティビティが破棄された場合に呼び出される
     */
    protected void onDestroy() {
        super.onDestroy();
        // The open dialog is closed here so it is not left attached to a destroyed activity.
        billingUtility.unbind();
        dismissDialog();
    }

    /**
     * アクティビティ結果を取得する
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (billingUtility != null) {
            // A true result means billing consumed this result, and nothing below runs.
            if (billingUtility.handleActivityResult(requestCode, resultCode, data)) {
                // Falseを返したときだけ、以降のonActivityResult処理が実行される
                return;
            }
        }

        switch (requestCode) {
            // This result comes from the terms screen opened by onJoinPremiumBtnClick. Only
            // RESULT_OK continues to a purchase.
            case REQ_CODE_JOIN_PREMIUM:
                // 有料コンテンツ購入アクティビティを起動
                if (resultCode == RESULT_OK) {
                    // The purchase path depends on the build's product type.
                    switch (ProductManager.TYPE) {
                        case VANILLA:
                            // 定期購読についてサポートされているかどうかのチェック
                            if (!billingUtility.subscriptionsSupported()) {
                                // サポートされていなければアラートを出して処理終了
                                Alert.show(this, R.string.account_info_error_device_not_supported);
                            } else {
                                // メインアプリ版。GooglePlayに移動。
                                billingUtility.launchSubscriptionPurchaseFlow(
                                        this, Sku.SUBSCRIPTION_190, Injection.getBean(BillingCallback.class));
                            }
                            break;
                        case AU:

                            // This branch opens a web page through ACTION_VIEW instead of the
                            // in-app purchase flow.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://auone.jp/"));
                            startActivity(browserIntent);
                            break;
                        default:
                            // Any other product type is only logged, and no purchase starts.
                            Log.e("未実装：" + ProductManager.TYPE + "の課金");
                            break;
                    }
                }
                break;
        }
    }


    /**
     * 処理状態による結果によって処理を実行
     */
    private void doProcess() {
        // For example, on a manual sync, POST_LOGIN with syncFlag true starts preparation. The
        // prepare callback sets POST_PREPARE and asks for confirmation, and the positive button
        // starts the backup. onComplete then sets FINISH and calls doProcess, which returns the
        // state to POST_LOGIN.
        switch (processState) {
            // ログイン前
            case PRE_EXEC:
                doLogin();
                break;
            // ログイン後
            case POST_LOGIN:
                // 同期フラグが立っている場合のみ、同期準備処理を実行する
                if (syncFlag) startPreparingCloudbackup();
                // The flag is cleared even when it was false, so one click produces at most one
                // preparation.
                syncFlag = false;
                break;
            case POST_PREPARE:
                // Any call while the state is POST_PREPARE starts the backup service. In automatic
                // mode this is reached directly from the prepare callback.
                startCloudbackup();
                break;
            case POST_SYNC:
            case FINISH:
                // An automatic run closes the screen. A manual run stays open, ready for the next
                // sync click.
                if (autoCloudbakcup) {
                    finish();
                }
                processState = ProcessState.POST_LOGIN;
                // cancelSync sets canceled. Without this reset, the next prepare callback would be
                // ignored.
                canceled = false;
                break;
            default:
                break;
        }
    }

    /**
     * ログイン処理実行(認証付)
     */
    private void doLogin() {
        // 初回表示時のみダイアログ表示
        if (firstDiaplay && !silentMode) {
            // The progress dialog appears only on the first login of this instance. Later logins
            // run without it.
            alertDialog = ProgressDialog.show(this,
                    App.getContext().getString(R.string.cloud_backup_logining),
                    App.getContext().getString(R.string.cloud_backup_msg_logining));
        }
        firstDiaplay = false;

        // アカウント情報を取得
        accountBlzLogic.getAccountInfo(new Callback() {
            public void execute(Object obj) {
                AccountInfo result = (AccountInfo) obj;
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The status code is an HTTP code from the account request. Only 200 advances the
                // state.
                switch (result.getStatusCode()) {
                    case HttpURLConnection.HTTP_OK: // 通信成功
                        processState = ProcessState.POST_LOGIN;
                        if (!silentMode) {
                            // The server's auto-delete value replaces the local one. Suppression
                            // keeps this from counting as a user change.
                            suppressAutoDeleteBtnEvent = true;
                            autoDeleteBtn.setChecked(result.isAutoDeleteRecord());
                            suppressAutoDeleteBtnEvent = false;
                        }
                        // In automatic mode, login immediately chains into preparation.
                        if (autoCloudbakcup) {
                            syncFlag = true;
                            doProcess();
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED: // 認証失敗
                        // A 401 response means authentication failed. Closing the dialog logs out
                        // and goes to the register selection screen.
                        alertDialog = Alert.show(AccountInfoActivity.this,
                                App.getContext().getString(R.string.cloud_backup_long_msg_login_failed),
                                App.getContext().getString(R.string.cloud_backup_login_failed),
                                4,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doLogout();
                                    }
                                });
                        break;
                    default: // その他（通信エラー）
                        // Any other code is treated as a connection error, and closing the dialog
                        // finishes the activity.
                        alertDialog = Alert.show(AccountInfoActivity.this,
                                App.getContext().getString(R.string.cloud_backup_msg_connection_error),
                                App.getContext().getString(R.string.cloud_backup_login_failed),
                                4,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // アクティビティを終了
                                        AccountInfoActivity.this.finish();
                                    }
                                });
                        break;
                }
            }
        });
    }

    /*
     * プレミアムユーザ向け画面の表示・非表示制御
     */
    private void showPermiumInfo() {
        // In the premium branch, premium views are shown and non-premium views hidden. The else
        // branch changes only the checkbox, so the other views keep their current visibility.
        if (accountBlzLogic.getUserStatus() == AccountBlzLogic.UserStatus.PREMIUM) {
            premiumUserTxt.setVisibility(View.VISIBLE);
            notpremiumUserTxt.setVisibility(View.GONE);
            cancelPremiumBtn.setVisibility(View.VISIBLE);
            joinPremiumBtn.setVisibility(View.GONE);
            layout_premium.setVisibility(View.VISIBLE);
            layout_not_premium.setVisibility(View.GONE);
            // For this product type, the cancel button is hidden even for premium users.
            if(ProductManager.isAuType()) {
                cancelPremiumBtn.setVisibility(View.GONE);
            }
        }else{
            allSyncCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ユーザ名をViewに設定する
     */
    private void fillUserName() {
        userNameTxt.setText(pref.getUserName());
        final Date lastSyncDateTime = pref.getLastSyncDateTime();
        // The minimum date marks "never synced", which shows a fixed text instead of a formatted
        // time. The value is compared with equals, so the preference must not return null.
        if (lastSyncDateTime.equals(DateUtils.getMinDate())) {
            lastSyncDateTimeTxt.setText(R.string.account_info_last_update_none);
        } else {
            lastSyncDateTimeTxt.setText(localDateTimeFmt.format(lastSyncDateTime));
        }
    }

    /**
     * 同期実行ボタンクリック時の処理
     */
    @OnClick(R.id.syncBtn)
    private void onSyncClick(final View view) {
        // The flag is consumed only when the state is POST_LOGIN. In other states, doProcess runs
        // that state's step and the flag stays set.
        syncFlag = true;
        doProcess();
    }

    /**
     * ログアウトボタンクリック時の処理
     */
    @OnClick(R.id.logoutBtn)
    private void onLogoutClick(final View view) {
        // Logout takes two dialogs. After the first is confirmed, any button on the second logs
        // out, because innerWhich is not checked.
        alertDialog = Alert.show(AccountInfoActivity.this,
                R.string.account_info_logout_confirm,
                R.string.account_info_logout,
                3,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A non-positive button on the first dialog only closes it.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            alertDialog = Alert.show(AccountInfoActivity.this,
                                    R.string.account_info_back_register_activity,
                                    R.string.account_info_logout,
                                    4,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface innerDialog, final int innerWhich) {
                                            doLogout();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * パスワード変更ボタンクリック時の処理
     */
    @OnClick(R.id.passwordBtn)
    private void onPasswordClick(final View view) {
        Intent intent = new Intent(AccountInfoActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 退会ボタンクリック時の処理
     */
    @OnClick(R.id.deleteUserBtn)
    private void onDeleteUserClick(final View view) {

        // The account-deletion screen opens on top of this one, and this activity stays open.
        Intent intent = new Intent(AccountInfoActivity.this, DeleteAccountActivity.class);
        startActivity(intent);
    }

    /**
     * CloudBackup準備処理を実行する
     */
    private void startPreparingCloudbackup() {
        // キャンセルボタン設定ができるダイアログを出して同期を準備する
        showPerpareSyncDialog();

        // The start time must be set here, before startCloudbackup reads syncStartTime.getTime()
        // for the service extra.
        syncStartTime = new Date();


        // 同期対象レコードをリストアップする
        cloudBackupBlzLogic.prepareSyncListAsync(silentMode ? allSyncFlg : allSyncCheckBox.isChecked(), new Callback() {
            public void execute(Object obj) {
                PrepareSyncResult result = (PrepareSyncResult) obj;
                // ダイアログを閉じる
                dismissDialog();
                // After a cancel the result is dropped. The state stays FINISH from cancelSync
                // until the next doProcess returns it to POST_LOGIN.
                if (!canceled) {
                    switch (result.getResultStatus()) {
                        case NONE: // 準備完了
                            // For example, 0 updated and 0 deleted gives FINISH and an "all
                            // updated" notice. 3 updated and 1 deleted gives POST_PREPARE and a
                            // confirmation showing those two counts.
                            if ((result.getUpdatedCount() + result.getDeletedCount()) == 0) {
                                // 同期対象レコードが無いことを通知する
                                processState = ProcessState.FINISH;
                                // A manual, non-silent run gets a dialog. A silent run gets a
                                // toast instead. An automatic, non-silent run gets neither.
                                if (!autoCloudbakcup && !silentMode) {
                                    alertDialog = Alert.show(AccountInfoActivity.this,
                                            R.string.cloud_backup_msg_all_updated,
                                            R.string.cloud_backup_presync_success);
                                }
                                if (silentMode) {
                                    Toast.makeText(AccountInfoActivity.this,
                                            R.string.cloud_backup_msg_all_updated,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Moves FINISH on: automatic runs close the screen, and manual
                                // runs return to POST_LOGIN.
                                doProcess();
                            } else {
                                processState = ProcessState.POST_PREPARE;
                                if (autoCloudbakcup) {
                                    doProcess();
                                } else {
                                    // 同期実行者に同期の詳細件数を表示してCloudBackup実行可否を確認する
                                    alertDialog = Alert.show(AccountInfoActivity.this,
                                            getResources().getString(R.string.cloud_backup_msg_presync_details,
                                                    result.getUpdatedCount(), result.getDeletedCount()),
                                            getResources().getString(R.string.cloud_backup_presync_success),
                                            12,
                                            onConfirmDoSyncDiagClick);
                                }
                            }
                            break;
                        // SUSPEND shows the error message carried in the result, then ends the run
                        // through FINISH.
                        case SUSPEND: // 中断
                            processState = ProcessState.FINISH;
                            alertDialog = Alert.show(AccountInfoActivity.this, result.getErrorMessage());
                            doProcess();
                            break;
                        default: // 同期準備エラー
                            // Any other status is a preparation error. It shows a fixed message
                            // and also ends through FINISH.
                            processState = ProcessState.FINISH;
                            alertDialog = Alert.show(AccountInfoActivity.this,
                                    R.string.cloud_backup_msg_presync_error,
                                    R.string.cloud_backup_presync_error);
                            doProcess();
                            break;
                    }
                }
            }
        });
    }

    /**
     * The positive button starts the backup. The negative button returns to POST_LOGIN, so the
     * next sync click lists the records again. Any other button leaves the state at POST_PREPARE.
     */
    private DialogInterface.OnClickListener onConfirmDoSyncDiagClick =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface nDialog, final int which) {
                    nDialog.dismiss();
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            startCloudbackup();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            processState = ProcessState.POST_LOGIN;
                            break;
                    }
                }
            };

    /**
     * プレミアムユーザーに加入ボタンクリック時の処理
     */
    @OnClick(R.id.join_premium_btn)
    private void onJoinPremiumBtnClick(final View view) {

        // only_show_ok false lets the terms screen return a result, which onActivityResult handles
        // under REQ_CODE_JOIN_PREMIUM.
        final Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        intent.putExtra("only_show_ok", false);
        intent.putExtra("terms", 2);
        startActivityForResult(intent, REQ_CODE_JOIN_PREMIUM);
    }

    /**
     * プレミアム解約ボタンクリック時の処理
     *
     */
    @OnClick(R.id.cancel_premium_btn)
    private void oncancelPremiumBtnClick(final View v) {

        // Opens the app's store listing with ACTION_VIEW. No billing call is made here.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.momentdiary"));
        startActivity(browserIntent);

    }

    /**
     * 自動削除ON、OFFを送信する
     */
    private void sendAutoDelete(final boolean autoDelete) {
        // Stored in alertDialog so the callback below can close it.
        alertDialog = ProgressDialog.show(AccountInfoActivity.this,
                App.getContext().getString(R.string.cloud_backup_communicating),
                App.getContext().getString(R.string.cloud_backup_msg_communicating));
        accountBlzLogic.setAutoDeleteAsync(autoDelete, new Callback() {
            public void execute(Object obj) {
                // The callback delivers the HTTP status code of the update request.
                Integer result = (Integer) obj;
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (result == HttpURLConnection.HTTP_OK) {
                    // 成功
                    alertDialog = Alert.show(AccountInfoActivity.this,
                            R.string.cloud_backup_long_msg_auto_delete);
                } else {
                    alertDialog = Alert.show(AccountInfoActivity.this,
                            R.string.cloud_backup_msg_auto_delete_failed,
                            R.string.cloud_backup_msg_auto_delete_error);
                    // ボタン状態を元に戻す
                    suppressAutoDeleteBtnEvent = true;
                    // On failure the button returns to the state it had before the user's change,
                    // with suppression so no new dialog opens.
                    autoDeleteBtn.toggle();
                    suppressAutoDeleteBtnEvent = false;
                }
            }
        });
    }

    /**
     * 準備処理中ダイアログを表示する
     */
    private void showPerpareSyncDialog() {

        // Back cannot dismiss this dialog. Only its Cancel button ends it, and that cancels the
        // sync.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.cloud_backup_title);
        progressDialog.setMessage(App.getContext().getResources().getString(R.string.cloud_backup_preparing));
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // cancelSync calls dismissDialog again, which does nothing once
                        // alertDialog is null.
                        dismissDialog();
                        cancelSync();
                    }
                });
        alertDialog = progressDialog;
        alertDialog.show();
    }

    /**
     * 同期処理をキャンセルする
     */
    private void cancelSync() {
        dismissDialog();
        // The async listing keeps running. This flag makes its callback ignore the result.
        canceled = true;
        processState = ProcessState.FINISH;
    }


    /**
     * ダイアログを閉じる
     */
    private boolean dismissDialog() {
        // Returns whether a dialog was closed. Clearing the field stops a later call from
        // dismissing the same dialog twice.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
            return true;
        }

        return false;
    }

    /**
     * プレミアムユーザ利用規約アクティビティ移動
     */
    @OnClick(R.id.show_premium_term_btn)
    private void onShowPremiumTermBtnClick(final View v) {
        // Same terms screen as the join button but view-only, so no result is awaited.
        final Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        intent.putExtra("only_show_ok", true);
        intent.putExtra("terms", 2);
        startActivity(intent);
    }

    /**
     * CloudBackup利用規約アクティビティ移動
     */
    @OnClick(R.id.show_cloud_backup_term_btn)
    private void onshowCloudBackupTermBtnClick(final View v) {
        // No "terms" extra is passed here, unlike the premium terms buttons.
        final Intent intent = new Intent(getApplicationContext(), TermsInfoActivity.class);
        intent.putExtra("only_show_ok", true);
        startActivity(intent);
    }

    /**
     * 画面切り替え
     */

    @OnClick(R.id.DownloadPremium_btn)
    private void onDownloadPremiumBtnClick(final View v) {
        // This screen finishes after opening the sticker shop, so Back does not return here.
        final Intent intent = new Intent(this, StickerShopActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 同期中なので、不用意に画面を回転しないために、画面の向きを固定する。
     */
    private void lockOrientation() {

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Fixes the current orientation. Any orientation other than portrait or landscape leaves
        // the request unchanged.
        switch (conf.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * 同期終了時に行う画面の向きの固定解除
     */
    private void unlockOrientation() {
        // Called from onComplete to undo lockOrientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * CloudBackup処理を実行する
     */
    private void startCloudbackup() {

        // 同期中に画面が回転しないように、orientationを明示的に固定する。
        lockOrientation();

        // CloudBackup処理を開始
        final Intent intent = new Intent(getApplicationContext(), CloudBackupService.class);
        // 同期開始日時をCloudBackupServiceに通知
        intent.putExtra("start_date", syncStartTime.getTime());
        // The service gets the start time as epoch milliseconds in "start_date". A busy status is
        // then broadcast, and the completion listener is registered.
        this.startService(intent);
        // ステータス処理中を送信
        CloudBackupManager.broadcastStatus(true);

        // 同期終了時のListener
        CloudBackupManager.registerListener(onStatusChangeListener);

        // Automatic runs pass false to the progress dialog call. Manual runs use the no-argument
        // form.
        if (autoCloudbakcup) {
            showCloudBackupDialog(false);
        } else
            showCloudBackupDialog();
    }

    /**
     * 同期終了時の処理
     */
    private CloudBackupManager.OnStatusChangeListener onStatusChangeListener = new CloudBackupManager.OnStatusChangeListener() {
        // The listener unregisters itself first, so one completion runs this body once. It then
        // sets FINISH, shows a toast, calls doProcess and unlocks the orientation.
        @Override
        public void onComplete(final int success, final int failed, final boolean suspended) {
            // リスナーを解除
            CloudBackupManager.unregisterListener(this);
            // 同期終了したので、処理状態を終了にする
            processState = ProcessState.FINISH;
            Toast.makeText(AccountInfoActivity.this, R.string.accounts_and_cloud_backup_toast_msg_backup_completed, Toast.LENGTH_SHORT).show();
            doProcess();
            // 固定した画面の向きを元に戻す
            unlockOrientation();
        }
    };

    /**
     * ログアウト処理
     */
    private void doLogout() {
        // The local login is cleared, then the register selection screen replaces this one.
        accountBlzLogic.logout();
        forwardRegisterActivity();
    }

    /**
     * 登録画面（ログイン・新規登録選択画面）に遷移する
     */
    private void forwardRegisterActivity() {
        // finish removes this screen from the back stack after the register selection screen
        // starts.
        final Intent intent = new Intent(getApplicationContext(), CloudBackupPreRegisterActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 処理状態
     */
    private enum ProcessState {
        /**
         * Values are assigned by doProcess, the login, prepare and confirm callbacks, cancelSync
         * and onComplete.
         */
        PRE_EXEC,       // 開始
        POST_LOGIN,     // ログイン済
        POST_PREPARE,    // 同期準備済
        POST_SYNC,      // 同期処理済
        FINISH          // 終了
    }

}
