/*
 * Extends the Mozc input method service with a stamp view, an animation overlay and point rewards.
 * onCreate gets the shared database manager and an HTTP requester. onCreateInputView wires the
 * stamp view and its preview dialog into the inflated keyboard. Each time the window shows, the
 * stored user info decides whether a login bonus or a lottery request is sent; a successful
 * response updates the stored time and may show a point dialog. onWindowHidden clears leftover
 * animations and hides the stamp view.
 */
package com.zenvovan.keyboard.sdk;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampPreviewDialog;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampView;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.UserInfo;
import com.zenvovan.keyboard.sdk.mozc.MozcBaseService;
import com.zenvovan.keyboard.sdk.mozc.MozcView;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public abstract class KeyboardBaseService extends MozcBaseService {

    /**
     * Assigned in onCreateInputView and null until the input view exists, which is why every use
     * checks it first.
     */
    private RelativeLayout animationLayout;
    private StampView stampView;

    private HttpRequester apiClient;
    private DatabaseManager databaseManager;


    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();

        databaseManager = DatabaseManager.sharedInstance(this);
        apiClient = new HttpRequester(this);
    }

    @CallSuper
    @Override
    public View onCreateInputView() {
        // Assumes the superclass returns a MozcView whose layout holds the animation layer, the
        // stamp preview dialog and the stamp view. If the dialog or stamp view id is missing, a
        // NullPointerException follows below.
        MozcView keyboardView = (MozcView) super.onCreateInputView();
        // アニメーションを再生する場合に使用するview
        animationLayout = (RelativeLayout) keyboardView.findViewById(R.id.keyboard_animation_layout);
        StampPreviewDialog stampPreviewDialog = (StampPreviewDialog) keyboardView.findViewById(R.id.stamp_preview_dialog);
        stampPreviewDialog.init(this);
        stampView = (StampView) keyboardView.findViewById(R.id.stamp_view);
        stampView.init(this, stampPreviewDialog);
        return keyboardView;
    }

    @CallSuper
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        UserInfo userInfo = databaseManager.getUserInfo();
        // Only a logged-in user gets rewards. The login bonus wins when both are due, so at most
        // one request is sent each time the window shows.
        if (userInfo != null && userInfo.isLogin()) {
            if (userInfo.isLoginBonusTime()) {
                requestLoginBonus(userInfo.getUserId());
            } else if (userInfo.isLotteryTime()) {
                requestLottery(userInfo.getUserId(), userInfo.getLotteryCount());
            }
        }
    }

    @CallSuper
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // アニメーションがまだ残っている場合削除する
        if (animationLayout != null && animationLayout.getChildCount() > 0) {
            animationLayout.removeAllViews();
        }
        // スタンプ画面が開かれている場合は非表示とする
        if (stampView != null) {
            stampView.hide();
        }
    }

    /**
     * The availability check and the show both run inside the Runnable passed to
     * submitCurrentInput. When stamps are unavailable, only a short toast appears.
     */
    public void showStampView() {
        submitCurrentInput(new Runnable() {
            @Override
            public void run() {
                boolean stampAvailable = databaseManager.getApplicationInfo().isStampAvailable();
                if (!stampAvailable) {
                    //スタンプが利用できないユーザーがスタンプを開こうとした際の表示(トーストのみ)
                    Toast.makeText(getApplicationContext(), "現在スタンプ機能は利用できません", Toast.LENGTH_SHORT).show();
                } else {
                    if (stampView != null) stampView.show();
                }
            }
        });
    }

    private void requestLoginBonus(String userId) {
        // These checks throw NullPointerException with the given message when no ad info is stored
        // or it lacks a symbol or token, so the request is never sent without them.
        AdInfo adInfo = Preconditions.checkNotNull(databaseManager.getAdInfo(), "OmegaKeyboardSDKを初期化してください。");
        String symbol = Preconditions.checkNotNull(adInfo.getSymbol(), "OmegaKeyboardSDKのSYMBOLを入力してください。");
        String token = Preconditions.checkNotNull(adInfo.getToken(), "OmegaKeyboardSDKのTOKENを入力してください");
        Map<String, Object> postParams = Maps.newHashMap();
        postParams.put("symbol", symbol);
        postParams.put("token", token);
        postParams.put("user_id", userId);
        apiClient.request(HttpRequester.Api.LOGIN_BONUS, postParams, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (!response.isFailure()) {
                    // A 204 No Content response counts as claimed with no points: the time is
                    // updated but no dialog appears.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        databaseManager.updateLoginBonusTime();
                    } else {
                        JSONObject body = response.parseJsonObject();
                        // If the body does not parse to an object, the time stays unchanged and
                        // the bonus is requested again on a later showing. A missing get_point
                        // yields 0, so no dialog is shown.
                        if (body != null) {
                            databaseManager.updateLoginBonusTime();
                            int point = body.optInt("get_point");
                            if (point > 0) showLoginBonusDialog(point);
                        }
                    }
                }
            }
        });
    }

    private void requestLottery(String userId, int lotteryCount) {

        // A zero or negative count skips the request but still records the lottery time, as if the
        // lottery had run.
        if (lotteryCount <= 0) {
            databaseManager.updateLotteryTime();
            return;
        }
        AdInfo adInfo = Preconditions.checkNotNull(databaseManager.getAdInfo(), "OmegaKeyboardSDKを初期化してください。");
        String symbol = Preconditions.checkNotNull(adInfo.getSymbol(), "OmegaKeyboardSDKのSYMBOLを入力してください。");
        String token = Preconditions.checkNotNull(adInfo.getToken(), "OmegaKeyboardSDKのTOKENを入力してください");
        Map<String, Object> postParams = Maps.newHashMap();
        postParams.put("symbol", symbol);
        postParams.put("token", token);
        postParams.put("user_id", userId);
        postParams.put("nums", lotteryCount);
        apiClient.request(HttpRequester.Api.LOTTERY, postParams, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (!response.isFailure()) {
                    // Unlike the login bonus, any non-failed response updates the time before the
                    // body is parsed, so an unparsable body is not retried.
                    databaseManager.updateLotteryTime();
                    JSONObject data = response.parseJsonObject();
                    if (data != null) {
                        int point = data.optInt("get_point");
                        if (point > 0) showLotteryDialog(point);
                    }
                }
            }
        });
    }

    /**
     * Uses the host's keyboard_sdk_get_login_bonus_text string, with the point count formatted
     * into it, when that resource exists. Otherwise it falls back to the built-in text; for
     * example, a point of 50 with no resource gives the fallback that ends with 50 points.
     */
    public void showLoginBonusDialog(int point) {
        String textContent;
        int resId = getStringResourceId("keyboard_sdk_get_login_bonus_text");
        if (resId != 0) {
            textContent = getString(resId, point);
        } else {
            textContent = "ログインボーナス！\n" + point + "ポイント獲得しました！";
        }

        showTextDialog(textContent);
    }

    /**
     * Same lookup and fallback as showLoginBonusDialog, using keyboard_sdk_get_lottery_text.
     */
    public void showLotteryDialog(int point) {
        String textContent;
        int resId = getStringResourceId("keyboard_sdk_get_lottery_text");
        if (resId != 0) {
            textContent = getString(resId, point);
        } else {
            textContent = "特別ボーナス！\n" + point + "ポイント獲得しました！";
        }

        showTextDialog(textContent);
    }

    private int getStringResourceId(String name) {
        return getResourceId(name, "string");
    }

    /**
     * Looks the name up in the application package at run time, so a host can supply the texts
     * without a compile-time id. getIdentifier returns 0 when nothing matches, and callers treat 0
     * as absent.
     */
    private int getResourceId(String name, String type) {
        Context context = getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @SuppressWarnings("ConstantConditions")
    public <V extends View> void setAnimationView(V view) {
        if (animationLayout != null) {
            // アニメーションレイヤーがある場合
            // アニメーションをまだ再生していたら中断して
            if (animationLayout.getChildCount() > 0) {
                animationLayout.removeAllViews();
            }
            // アニメーションを表示する
            animationLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Does nothing when no animation is showing or when the input view was never created.
     */
    public void finishAnimation() {
        if (animationLayout != null && animationLayout.getChildCount() > 0) {
            animationLayout.removeAllViews();
        }
    }

}
