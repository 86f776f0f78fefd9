/*
 * Abstract diary activity that links the header and footer buttons to their actions: switching the
 * view, toggling the search bar, opening the skin shop, album, tile menu and preferences, showing
 * the candy point dialog, and starting a new photo or text entry. onCreate injects the fields,
 * then sets up the candy button, then may start an automatic cloud backup. The candy and shop
 * buttons share one spot, so only one of them is visible at a time. When the user dismisses the
 * candy dialog, the candy button is hidden for good through a stored preference, which
 * setCandyButton reads on later creations.
 */
package com.sydalor.momentdiary.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.advertisement.AdMobUtil;
import com.sydalor.momentdiary.cloudbackup.AutoCloudBackupManager;
import com.sydalor.momentdiary.imageviewer.ImageViewerActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.shop.skin.SkinShopActivity;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.tilemenu.TileMenuActivity;
import com.sydalor.momentdiary.tilemenu.TileMenuManager;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.OnClick;
import com.sydalor.momentdiary.virtualcurrency.VirtualCurrencyUtil;

public abstract class MainHeaderAndFooterBtnImpActivity extends AbstractDiaryActivity {

    @Inject
    private ExternalStorageManager storageAccessManager;

    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;

    @Inject
    private AccountBlzLogic accountBlzLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before setCandyButton and the backup check, because both read
        // injected fields that stay null until this call fills them.
        Injection.injectActivity(this, MainHeaderAndFooterBtnImpActivity.class);

        //・バニラの＋ボタン
        setCandyButton();

        //・起動時の自動クラウドバックアップ（バニラ・auのみ）
        if (savedInstanceState == null
                && (ProductManager.isVanillaType() || ProductManager.isAuType())
                && autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_START)
                && getIntent().getBooleanExtra("is_start_from_momentdiary", false)) {
            // The backup runs only on a fresh creation, not on a recreation that restores saved
            // state, and only when the launching intent sets the start flag to true. A screen
            // rotation therefore does not start another backup.
            autoCloudBackupManager.startAutoCloudbackup(MainHeaderAndFooterBtnImpActivity.this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badge is checked again on each resume, so returning from the tile menu shows the
        // state that onEtcBtnClick updated. INVISIBLE keeps the badge's space in the layout.
        if (TileMenuManager.showBadge()) {
            findViewById(R.id.tileNewBadge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tileNewBadge).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.dispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.switchViewBtn)
    private void onSwitchViewBtnClick() {
        switchView();
    }

    @OnClick(R.id.btn_search)
    private void onSearchBtnClick() {
        // GONE takes the search bar out of the layout entirely instead of leaving an empty gap.
        if (searchBarView.getVisibility() == View.VISIBLE) {
            searchBarView.setVisibility(View.GONE);
        } else {
            searchBarView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.shopBtn)
    private void onshopBtnClick() {
        tracker.trackEvent("HeaderAndFooter", "Tag", "skin_shop", 1);
        tracker.dispatch();
        Intent intent = new Intent(this, SkinShopActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.albumBtn)
    private void onAlbumBtnClick() {
        startActivity(new Intent(getApplicationContext(), ImageViewerActivity.class));
    }

    @OnClick(R.id.etcBtn)
    private void onEtcBtnClick() {
        // The badge state is updated before the tile menu opens, so the onResume check reads the
        // new state when the user comes back.
        TileMenuManager.updateBadge();
        Intent intentExport = new Intent(MainHeaderAndFooterBtnImpActivity.this, TileMenuActivity.class);
        startActivity(intentExport);
    }

    @OnClick(R.id.prefBtn)
    private void onPrefBtnClick() {
        startPref();
    }

    @OnClick(R.id.candyBtn)
    private void onCandyBtnClick() {
        // The layout is inflated without a parent and later becomes the dialog's view. The point
        // text is filled in by the callback when the request answers, which can be after the
        // dialog is already on screen.
        final LinearLayout candyLauout = (LinearLayout) View.inflate(this, R.layout.common_candy_layout, null);
        final TextView candyText = (TextView) candyLauout.findViewById(R.id.candyTextView);
        VirtualCurrencyUtil.requestCurrentPoint(result -> candyText.setText(result));
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_header_candy_btn_msg)
                .setPositiveButton(getString(android.R.string.no), (dialog, which) -> {
                    dialog.dismiss();

                    // This swap reverses what setCandyButton did. The stored flag keeps the candy
                    // button hidden on later creations as well, not only on this screen.
                    Button candyButton = (Button) findViewById(R.id.candyBtn);
                    Button shopButton = (Button) findViewById(R.id.shopBtn);
                    candyButton.setVisibility(View.GONE);
                    shopButton.setVisibility(View.VISIBLE);

                    // sharedPreferenceに保存
                    Preferences.getInstance().setIsCancelCandyButton(true);
                })
                .create();
        // The ad view is added below the point text, and the whole layout is set on the dialog
        // before show so both appear.
        View adView = AdMobUtil.getAdLayout(this, alertDialog, null);
        candyLauout.addView(adView);
        alertDialog.setView(candyLauout);
        alertDialog.show();
    }

    @OnClick(required = false, value = R.id.addPhotoBtn)
    private void onCameraBtnClick() {
        // Adding a photo needs writable storage; without it only a short toast is shown and
        // nothing starts.
        if (storageAccessManager.canWriteStorage()) {
            startAddActivity(true);
        } else {
            Toast.makeText(this, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.addTextBtn)
    private void onWriteBtnClick() {
        startAddActivity(false);
    }

    private void setCandyButton() {
        // バニラ以外／各種プレミアム加入者はcandyボタンなし
        if (ProductManager.isVanillaType() && !accountBlzLogic.isPremium()
                && !Preferences.getInstance().getIsCancelCandyButton()) {

            // Both conditions are checked first, so on other product types, for premium users or
            // after a dismissal the buttons keep their layout defaults.
            Button candyButton = (Button) findViewById(R.id.candyBtn);
            Button shopButton = (Button) findViewById(R.id.shopBtn);
            candyButton.setVisibility(View.VISIBLE);
            shopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Left for subclasses; the switch view button calls it.
     */
    @Override
    protected abstract void switchView();

}
