/*
 * Acts as one process-wide entry point to the keyboard SDK: it keeps application, ad and user
 * settings in DatabaseManager, opens the SDK's screens, builds custom themes from bitmaps, reports
 * to a server through HttpRequester and plays rewarded video ads from the maio and AppLovin SDKs.
 * Callers get the singleton from sharedInstance and must call initialize before any method that
 * sends a request, because httpRequester is only created there. A theme is built by a chain of
 * asynchronous bitmap steps that ends in saveCustomTheme, which writes two PNG files and then a
 * database row. Rewarded video needs setupMovieReward first; the ad-network callbacks then write
 * the shared movieRewardState and flags, and finishMovieReward turns the final state into one call
 * on the stored playCallback and resets it.
 */
package com.zenvovan.keyboard.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenvovan.keyboard.sdk.activity.ActivateKeyboardActivity;
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity;
import com.zenvovan.keyboard.sdk.activity.FirstSettingsActivity;
import com.zenvovan.keyboard.sdk.activity.SettingsActivity;
import com.zenvovan.keyboard.sdk.activity.TutorialActivity;
import com.zenvovan.keyboard.sdk.callback.CheckNewNoticeCallback;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.callback.FirstKeyboardActivateCallback;
import com.zenvovan.keyboard.sdk.callback.GetConfigCallback;
import com.zenvovan.keyboard.sdk.callback.LoadImageCallback;
import com.zenvovan.keyboard.sdk.callback.MovieRewardGetPointCallback;
import com.zenvovan.keyboard.sdk.callback.MovieRewardListener;
import com.zenvovan.keyboard.sdk.callback.MovieRewardPlayCallback;
import com.zenvovan.keyboard.sdk.config.MovieRewardPlayFailureReason;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.UserInfo;
import com.zenvovan.keyboard.sdk.util.BitmapUtil;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;
import com.zenvovan.keyboard.sdk.util.DateUtil;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;
import com.zenvovan.keyboard.sdk.util.ThreadUtil;
import com.norbemex.sdk.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * キーボードSDKのAPIクラスです。
 * SDKの使用を開始する場合は、まず {@link #initialize(InitializeParameter, InitializeTransaction)} を呼び出し、SDKの初期化を行ってください。
 */
public class KeyboardSDK {

    /**
     * Public key string for passing a custom theme id between components; nothing in this class
     * reads it.
     */
    public static final String CUSTOM_THEME_ID = "custom_theme_id";

    /**
     * Always the application context, because the constructor is only reached from sharedInstance;
     * it is also the context passed to AppLovin when an ad is shown.
     */
    private final Context context;
    /**
     * These three helpers come from their own sharedInstance methods in the constructor and are
     * never reassigned.
     */
    private final BitmapUtil bitmapUtil;
    private final CustomThemeUtil customThemeUtil;
    private final DatabaseManager databaseManager;

    /**
     * Null until initialize runs; fetchConfig, checkFirstKeyboardActivate and getMovieRewardPoint
     * use it once their early checks pass, so initialize must come first.
     */
    private HttpRequester httpRequester;
    /**
     * Callback for the ad being shown; set by showMovieReward only when an ad actually starts, and
     * cleared by finishMovieReward after its single result call.
     */
    private MovieRewardPlayCallback playCallback;
    /**
     * Created in setupMovieReward only when an sdk key is configured; stays null otherwise, which
     * isApplovinAdReady and showApplovinAd both check.
     */
    private AppLovinIncentivizedInterstitial applovinInterstitial;

    /**
     * Outcome of the current playback, written by both networks' listeners and read by
     * finishMovieReward; START is also the idle value it returns to after every finish.
     */
    private MovieRewardState movieRewardState = MovieRewardState.START;
    /**
     * Receives onChangeCanShow; replaced on every setupMovieReward call.
     */
    private MovieRewardListener movieRewardListener;
    /**
     * Last availability value reported to the listener; notifyMovieRewardCanShow compares against
     * it so the listener hears only changes.
     */
    private boolean movieRewardCanShow;
    /**
     * Mirrors the most recent maio onChangedCanShow value.
     */
    private boolean maioCanShow;
    /**
     * True only between a successful AppLovin preload and the next preloadApplovinAd call or load
     * failure.
     */
    private boolean applovinReady;

    /**
     * Created on the first sharedInstance call and kept for as long as the class stays loaded.
     */
    private static KeyboardSDK cachedInstance;

    /**
     * インスタンスを取得します。
     *
     * @param context 処理に使用するContext
     * @return KeyboardSDKのインスタンス
     */
    public static KeyboardSDK sharedInstance(Context context) {
        // Only the first call's context is used; later calls return the cached instance and ignore
        // their argument.
        if (cachedInstance == null) {
            // The application context is stored instead of the argument, so passing an Activity
            // here does not tie the singleton to that Activity's lifetime.
            cachedInstance = new KeyboardSDK(context.getApplicationContext());
        }
        return cachedInstance;
    }

    private KeyboardSDK(Context context) {
        this.context = context;
        // DatabaseManager, CustomThemeUtil and BitmapUtil singletons are all built from the
        // application context.
        this.databaseManager = DatabaseManager.sharedInstance(context);
        this.customThemeUtil = CustomThemeUtil.sharedInstance(context);
        this.bitmapUtil = BitmapUtil.sharedInstance(context);
    }

    /**
     * SDKを初期化します。
     *
     * @param initParams SDKの初期化に必要な情報
     * @param transaction SDKの初期化が初回のときのみ使用されます。
     *                    初回時に特別な処理が必要な場合、SDKの初期化引数に
     *                    {@link InitializeTransaction} の実装オブジェクトを渡すことで処理を行うことができます。
     */
    public void initialize(final InitializeParameter initParams, InitializeTransaction transaction) {
        // When databaseManager.isFirst() is true the one-time transaction runs before any setting
        // below is written, so it sees the database as it was before this call.
        if (this.databaseManager.isFirst()) {
            // transaction is dereferenced without a check whenever isFirst() is true; on other
            // runs it is never touched and may be null.
            transaction.init(this);
        }
        // These settings are rewritten on every initialize call, so values from an earlier launch
        // are replaced by the current parameters; isDebug feeds both records.
        this.databaseManager.setApplicationInfo(initParams.isStampSendEnabled(), initParams.isStampSaveEnabled(), initParams.isDebug());
        this.databaseManager.setAdInfo(initParams.getSymbol(), initParams.getToken(), initParams.getMediaId(), initParams.getZoneId(), initParams.getSdkKey(), initParams.getUnitId(), initParams.getYUnitId(), initParams.isDebug());
        // initUserInfo runs on every initialize call, not only the first one.
        this.databaseManager.initUserInfo();
        // Created last, so a request method called before initialize finds this field null; each
        // later initialize call replaces it with a fresh requester.
        this.httpRequester = new HttpRequester(context);
    }

    public void setUserId(String userId) {
        this.databaseManager.setUserId(userId);
    }

    public void deleteUserId() {
        this.databaseManager.deleteUserId();
    }

    /**
     * 広告SDKの準備をします。
     * Activityの中で広告SDKを使用する場合に呼び出してください。
     *
     * @see #setupInService()
     */
    public void setupInActivity() {
        // Ad info may be null; then AdManager setup is skipped but the config fetch below is still
        // started.
        AdInfo adInfo = this.databaseManager.getAdInfo();
        if (adInfo != null) {
            // Only symbol, token and the debug flag go to AdManager; media id, zone id and sdk key
            // are used by setupMovieReward instead.
            com.norbemex.sdk.InitializeParameter param = com.norbemex.sdk.InitializeParameter.newBuilder()
                    .setSymbolAndToken(adInfo.getSymbol(), adInfo.getToken())
                    .setDebug(adInfo.isDebug())
                    .build();
            AdManager.setupInActivity(this.context, param);
        }

        // A null callback means the fetch result is not reported to anyone; it only lands in the
        // database. Without symbol or token, fetchConfig returns before touching httpRequester.
        fetchConfig(null);
    }

    /**
     * 広告SDKの準備をします。
     * Serviceの中で広告SDKを使用する場合に呼び出してください。
     *
     * @see #setupInActivity()
     */
    public void setupInService() {
        // Same as setupInActivity, except it uses AdManager.setupInService and does not refresh
        // the server config.
        AdInfo adInfo = this.databaseManager.getAdInfo();
        if (adInfo != null) {
            com.norbemex.sdk.InitializeParameter param = com.norbemex.sdk.InitializeParameter.newBuilder()
                    .setSymbolAndToken(adInfo.getSymbol(), adInfo.getToken())
                    .setDebug(adInfo.isDebug())
                    .build();
            AdManager.setupInService(this.context, param);
        }
    }

    /**
     * 設定値情報を取得します。
     *
     * @param callback 取得完了またエラーの結果を受け取るコールバック
     */
    private void fetchConfig(final GetConfigCallback callback) {
        // Symbol and token are both required; a null or empty value ends here with onFailure and
        // no request is sent.
        final AdInfo adInfo = this.databaseManager.getAdInfo();
        if (adInfo == null || TextUtils.isEmpty(adInfo.getSymbol()) || TextUtils.isEmpty(adInfo.getToken())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Symbol and token are the only request parameters.
        Map<String, Object> params = Maps.newHashMap();
        params.put("symbol", adInfo.getSymbol());
        params.put("token", adInfo.getToken());
        this.httpRequester.request(HttpRequester.Api.CONFIG, params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // On a failed response nothing is stored, so the config from the last successful
                // fetch stays in the database.
                if (response.isFailure()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    // The body is expected to be a JSON array of objects holding a key and a
                    // value; a body that does not parse as an array gives null here and the
                    // callback gets onFailure.
                    JSONArray root = response.parseJsonArray();
                    if (root == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    // スタンプURL
                    String stampListUrl = null;
                    // Settings absent from the response stay null or 0 and are still written to
                    // the database below, replacing earlier stored values.
                    String stampRecommendsUrl = null;
                    String stampGetUrl = null;

                    // お知らせURL
                    String noticeListUrl = null;
                    Date noticeDate = null;
                    String noticeUrl = null;

                    // CM配信率
                    int maioRate = 0;
                    int applovinRate = 0;

                    // Each entry is handled in its own try, so one malformed entry (no key, no
                    // value, or a rate that is not a number) is skipped while later entries still
                    // apply. Unknown keys fall through the switch; a key that appears twice keeps
                    // its last value.
                    for (int i = 0; i < root.length(); i++) {
                        try {
                            JSONObject object = root.getJSONObject(i);
                            String key = object.getString("key");
                            switch (key) {
                                // スタンプ処理
                                case "StampListURL":
                                    stampListUrl = object.getString("value");
                                    break;
                                case "StampRecommendsURL":
                                    stampRecommendsUrl = object.getString("value");
                                    break;
                                case "StampGetURL":
                                    stampGetUrl = object.getString("value");
                                    break;

                                // お知らせ処理
                                case "notice_list_url":
                                    noticeListUrl = object.getString("value");
                                    break;
                                case "notice_date":
                                    // The date text is parsed with the pattern given here and
                                    // later stored as a Date through setNoticeInfo.
                                    noticeDate = DateUtil.parse(object.getString("value"), "yyyy/MM/dd kk:mm:ss");
                                    break;
                                case "notice_url":
                                    noticeUrl = object.getString("value");
                                    break;

                                // 動画広告の配信率
                                case "maio_rate":
                                    // The two raw rates act as weights rather than percentages;
                                    // they are normalised after the loop.
                                    maioRate = object.getInt("value");
                                    break;
                                case "applovin_rate":
                                    applovinRate = object.getInt("value");
                                    break;
                            }

                        } catch (Exception e) {
                        }
                    }

                    // 配信率を決める
                    int changedMaioRate = Math.round(((float) maioRate / (maioRate + applovinRate)) * 100);
                    // Each raw weight becomes a rounded percentage of their sum. For maio_rate 3
                    // and applovin_rate 1 the shares are 75 and 25; for 1 and 7 they are 12.5 and
                    // 87.5, which round to 13 and 88, so the pair need not add up to 100. When
                    // both are 0 the float division is 0/0, giving NaN, and Math.round returns 0
                    // for both.
                    int changedApplovinRate = Math.round(((float) applovinRate / (maioRate + applovinRate)) * 100);
                    // Rates, notice info and stamp info are all stored before onSuccess, so a
                    // callback that reads the database sees the new values.
                    KeyboardSDK.this.databaseManager.setAdRate(changedMaioRate, changedApplovinRate);

                    // お知らせ設定
                    KeyboardSDK.this.databaseManager.setNoticeInfo(noticeListUrl, noticeDate, noticeUrl);

                    // スタンプ設定
                    KeyboardSDK.this.databaseManager.setStampInfo(stampListUrl, stampRecommendsUrl, stampGetUrl);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * カスタムテーマの作成画面を起動します。
     *
     * @param activity 起動するActivity
     * @param textColors テーマで選択できる文字色の一覧
     * @param lineColors テーマで選択できる罫線色の一覧
     *
     * @see #startCreateThemeActivityForResult(Activity, int, List, List)
     * @see #startCreateThemeActivity(Fragment, List, List)
     * @see #startCreateThemeActivityForResult(Fragment, int, List, List)
     */
    public void startCreateThemeActivity(Activity activity, @NonNull List<Integer> textColors, @NonNull List<Integer> lineColors) {
        // Preconditions.checkArgument throws IllegalArgumentException with this message for an
        // empty list; a null list fails earlier with NullPointerException on isEmpty.
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.");
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.");
        // The intent is built on the application context but started by the calling Activity; the
        // colour lists are copied into ArrayLists because putIntegerArrayListExtra only accepts
        // ArrayList.
        Intent intent = new Intent(activity.getApplicationContext(), CreateThemeActivity.class);
        intent.putIntegerArrayListExtra("arg_text_colors", Lists.newArrayList(textColors));
        intent.putIntegerArrayListExtra("arg_line_colors", Lists.newArrayList(lineColors));
        activity.startActivity(intent);
    }

    /**
     * カスタムテーマの作成画面を起動し、結果を受け取ります。
     *
     * @param activity 起動するActivity
     * @param textColors テーマで選択できる文字色の一覧
     * @param lineColors テーマで選択できる罫線色の一覧
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     * @see #startCreateThemeActivity(Fragment, List, List)
     * @see #startCreateThemeActivityForResult(Fragment, int, List, List)
     */
    public void startCreateThemeActivityForResult(Activity activity, int requestCode, @NonNull List<Integer> textColors, @NonNull List<Integer> lineColors) {
        // Same checks and extras as startCreateThemeActivity; requestCode is only handed back to
        // the caller's onActivityResult.
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.");
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.");
        Intent intent = new Intent(activity.getApplicationContext(), CreateThemeActivity.class);
        intent.putIntegerArrayListExtra("arg_text_colors", Lists.newArrayList(textColors));
        intent.putIntegerArrayListExtra("arg_line_colors", Lists.newArrayList(lineColors));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * カスタムテーマの作成画面を起動します。
     *
     * @param fragment 起動するFragment
     * @param textColors テーマで選択できる文字色の一覧
     * @param lineColors テーマで選択できる罫線色の一覧
     *
     * @see #startCreateThemeActivityForResult(Fragment, int, List, List)
     * @see #startCreateThemeActivity(Activity, List, List)
     * @see #startCreateThemeActivityForResult(Activity, int, List, List)
     */
    public void startCreateThemeActivity(Fragment fragment, @NonNull List<Integer> textColors, @NonNull List<Integer> lineColors) {
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.");
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.");
        // fragment.getContext() is dereferenced directly, so the fragment has to be attached when
        // this is called.
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), CreateThemeActivity.class);
        intent.putIntegerArrayListExtra("arg_text_colors", Lists.newArrayList(textColors));
        intent.putIntegerArrayListExtra("arg_line_colors", Lists.newArrayList(lineColors));
        fragment.startActivity(intent);
    }

    /**
     * カスタムテーマの作成画面を起動し、結果を受け取ります。
     *
     * @param fragment 起動するFragment
     * @param textColors テーマで選択できる文字色の一覧
     * @param lineColors テーマで選択できる罫線色の一覧
     *
     * @see #startCreateThemeActivity(Fragment, List, List)
     * @see #startCreateThemeActivity(Activity, List, List)
     * @see #startCreateThemeActivityForResult(Activity, int, List, List)
     */
    public void startCreateThemeActivityForResult(Fragment fragment, int requestCode, List<Integer> textColors, List<Integer> lineColors) {
        // This overload lacks the @NonNull hints but behaves the same: null lists throw
        // NullPointerException and empty lists IllegalArgumentException.
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.");
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.");
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), CreateThemeActivity.class);
        intent.putIntegerArrayListExtra("arg_text_colors", Lists.newArrayList(textColors));
        intent.putIntegerArrayListExtra("arg_line_colors", Lists.newArrayList(lineColors));
        // Starting through the fragment routes the result to that fragment's onActivityResult with
        // the given requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの設定画面を起動します。
     *
     * @param activity 起動するActivity
     *
     * @see #startSettingsActivityForResult(Activity, int)
     * @see #startSettingsActivity(Fragment)
     * @see #startSettingsActivityForResult(Fragment, int)
     */
    public void startSettingsActivity(Activity activity) {
        // The settings, tutorial and first-settings launchers all build an explicit intent on the
        // application context with no extras; the caller starts it, so any result returns to the
        // caller.
        Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * キーボードの設定画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param activity 起動するActivity
     *
     * @see #startSettingsActivity(Activity)
     * @see #startSettingsActivity(Fragment)
     * @see #startSettingsActivityForResult(Fragment, int)
     */
    public void startSettingsActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの設定画面を起動します。
     *
     * @param fragment 起動するFragment
     *
     * @see #startSettingsActivity(Activity)
     * @see #startSettingsActivityForResult(Activity, int)
     * @see #startSettingsActivityForResult(Fragment, int)
     */
    public void startSettingsActivity(Fragment fragment) {
        // The fragment must be attached, since getContext() is dereferenced without a check.
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), SettingsActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * キーボードの設定画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param fragment 起動するFragment
     *
     * @see #startSettingsActivity(Activity)
     * @see #startSettingsActivityForResult(Activity, int)
     * @see #startSettingsActivity(Fragment)
     */
    public void startSettingsActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), SettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの切り替え方法のチュートリアル画面を起動します。
     *
     * @param activity 起動するActivity
     *
     * @see #startTutorialActivityForResult(Activity, int)
     * @see #startTutorialActivity(Fragment)
     * @see #startTutorialActivityForResult(Fragment, int)
     */
    public void startTutorialActivity(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), TutorialActivity.class);
        activity.startActivity(intent);
    }

    /**
     * キーボードの切り替え方法のチュートリアル画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param activity 起動するActivity
     *
     * @see #startTutorialActivity(Activity)
     * @see #startTutorialActivity(Fragment)
     * @see #startTutorialActivityForResult(Fragment, int)
     */
    public void startTutorialActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), TutorialActivity.class);
        // A negative requestCode makes startActivityForResult act like startActivity, so no result
        // arrives.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの切り替え方法のチュートリアル画面を起動します。
     *
     * @param fragment 起動するFragment
     *
     * @see #startTutorialActivity(Activity)
     * @see #startTutorialActivityForResult(Activity, int)
     * @see #startTutorialActivityForResult(Fragment, int)
     */
    public void startTutorialActivity(Fragment fragment) {
        // Like the other fragment launchers, this needs an attached fragment because getContext()
        // is used directly.
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), TutorialActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * キーボードの切り替え方法のチュートリアル画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param fragment 起動するFragment
     *
     * @see #startTutorialActivity(Activity)
     * @see #startTutorialActivityForResult(Activity, int)
     * @see #startTutorialActivity(Fragment)
     */
    public void startTutorialActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), TutorialActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの初期設定画面を起動します。
     *
     * @param activity 起動するActivity
     *
     * @see #startFirstSettingsActivityForResult(Activity, int)
     * @see #startFirstSettingsActivity(Fragment)
     * @see #startFirstSettingsActivityForResult(Fragment, int)
     */
    public void startFirstSettingsActivity(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), FirstSettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * キーボードの初期設定画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param activity 起動するActivity
     *
     * @see #startFirstSettingsActivity(Activity)
     * @see #startFirstSettingsActivity(Fragment)
     * @see #startFirstSettingsActivityForResult(Fragment, int)
     */
    public void startFirstSettingsActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), FirstSettingsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの初期設定画面を起動します。
     *
     * @param fragment 起動するFragment
     *
     * @see #startFirstSettingsActivityForResult(Activity, int)
     * @see #startFirstSettingsActivity(Activity)
     * @see #startFirstSettingsActivityForResult(Fragment, int)
     */
    public void startFirstSettingsActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), FirstSettingsActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * キーボードの初期設定画面を起動します。
     * 結果は{@link Activity#onActivityResult(int, int, Intent)}の
     * resultCodeで受け取れます。
     *
     * @param fragment 起動するFragment
     *
     * @see #startFirstSettingsActivityForResult(Activity, int)
     * @see #startFirstSettingsActivity(Activity)
     * @see #startFirstSettingsActivity(Fragment)
     */
    public void startFirstSettingsActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), FirstSettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの有効化画面を起動します。
     *
     * @param activity 呼び出し元のActivity
     * @param type 有効化をする対象の種類
     * @see #startActivateKeyboardActivityForResult(Activity, Type, int)
     * @see #startActivateKeyboardActivity(Fragment, Type)
     * @see #startActivateKeyboardActivityForResult(Fragment, Type, int)
     */
    public void startActivateKeyboardActivity(Activity activity, ActivateKeyboardActivity.Type type) {
        Intent intent = new Intent(activity.getApplicationContext(), ActivateKeyboardActivity.class);
        // The type travels under the arg_type extra; putExtra only accepts it because Type is
        // Serializable or Parcelable.
        intent.putExtra("arg_type", type);
        activity.startActivity(intent);
    }

    /**
     * キーボードの有効化画面を起動します。
     * resultCodeで有効化の結果を受け取ります。
     *
     * @param activity 呼び出し元のActivity
     * @param type 有効化をする対象の種類
     * @see #startActivateKeyboardActivity(Activity, Type)
     * @see #startActivateKeyboardActivity(Fragment, Type)
     * @see #startActivateKeyboardActivityForResult(Fragment, Type, int)
     */
    public void startActivateKeyboardActivityForResult(Activity activity, ActivateKeyboardActivity.Type type, int requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), ActivateKeyboardActivity.class);
        intent.putExtra("arg_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * キーボードの有効化画面を起動します。
     *
     * @param fragment 呼び出し元のFragment
     * @param type 有効化をする対象の種類
     * @see #startActivateKeyboardActivity(Activity, Type)
     * @see #startActivateKeyboardActivityForResult(Activity, Type, int)
     * @see #startActivateKeyboardActivityForResult(Fragment, Type, int)
     */
    public void startActivateKeyboardActivity(Fragment fragment, ActivateKeyboardActivity.Type type) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), ActivateKeyboardActivity.class);
        intent.putExtra("arg_type", type);
        fragment.startActivity(intent);
    }

    /**
     * キーボードの有効化画面を起動します。
     * resultCodeで有効化の結果を受け取ります。
     *
     * @param fragment 呼び出し元のFragment
     * @param type 有効化をする対象の種類
     * @see #startActivateKeyboardActivity(Activity, Type)
     * @see #startActivateKeyboardActivityForResult(Activity, Type, int)
     * @see #startActivateKeyboardActivity(Fragment, Type)
     */
    public void startActivateKeyboardActivityForResult(Fragment fragment, ActivateKeyboardActivity.Type type, int requestCode) {
        Intent intent = new Intent(fragment.getContext().getApplicationContext(), ActivateKeyboardActivity.class);
        intent.putExtra("arg_type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 現在のテーマを指定したカスタムテーマに変更します。
     * @param customTheme キーボードに適用するテーマ
     */
    public void setCurrentCustomTheme(CustomTheme customTheme) {
        // Stores the given object as current; the String overload looks the id up in the database
        // first.
        this.databaseManager.setCurrentCustomTheme(customTheme);
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundResId カスタムテーマの壁紙
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(@DrawableRes final int backgroundResId, @ColorInt final int textColor, @ColorInt final int lineColor,
                               final CreateThemeCallback callback) {
        // Each addPresetTheme overload runs two asynchronous bitmap steps in order: the background
        // is loaded or resized first, and the thumbnail step starts only inside its success
        // callback. A failure at either step ends the chain with one onComplete(false, null), and
        // saveCustomTheme is never reached.
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // With no separate thumbnail given, the thumbnail is made by resizing the
                    // background that was just loaded.
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(backgroundBitmap, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundResId カスタムテーマの壁紙
     * @param thumbnailResId サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(@DrawableRes final int backgroundResId, @DrawableRes final int thumbnailResId, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        // Here the thumbnail comes from its own drawable resource, but it is only loaded once the
        // background has loaded.
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(thumbnailResId, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundResId カスタムテーマの壁紙
     * @param thumbnailImage サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(@DrawableRes final int backgroundResId, final Bitmap thumbnailImage, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // A caller-supplied thumbnail still passes through
                    // adjustKeyboardBackgroundThumbnailBitmapSize rather than being saved as
                    // given.
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailImage, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundImage カスタムテーマの壁紙
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(final Bitmap backgroundImage, @ColorInt final int textColor, @ColorInt final int lineColor,
                               final CreateThemeCallback callback) {
        // A caller-supplied background is resized with adjustKeyboardBackgroundBitmapSize instead
        // of being decoded from a resource; the resized result, not the original, is what gets
        // saved.
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // The thumbnail is derived from the resized background, not from the caller's
                    // original bitmap.
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(backgroundBitmap, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundImage カスタムテーマの壁紙
     * @param thumbnailResId サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(final Bitmap backgroundImage, @DrawableRes final int thumbnailResId, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // Background from a Bitmap, thumbnail from a resource; failure handling
                    // matches the other overloads.
                    KeyboardSDK.this.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(thumbnailResId, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマに既存の壁紙を追加します。
     * 
     * @param backgroundImage カスタムテーマの壁紙
     * @param thumbnailImage サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    public void addPresetTheme(final Bitmap backgroundImage, final Bitmap thumbnailImage, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap backgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // Both images come from the caller and both pass through their resize steps
                    // before saveCustomTheme.
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailImage, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(backgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.PRESET_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundResId テーマの壁紙
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(@DrawableRes final int backgroundResId, @ColorInt final int textColor, @ColorInt final int lineColor,
                               final CreateThemeCallback callback) {
        // addCustomTheme mirrors addPresetTheme overload for overload; the only difference is the
        // USER_IMAGE type handed to saveCustomTheme, which getCustomThemeList and
        // getNumCustomThemes can filter on.
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(rawBackgroundBitmap, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                // Saved as USER_IMAGE, so it is listed and counted with that type
                                // rather than with PRESET_IMAGE themes.
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundResId テーマの壁紙
     * @param thumbnailResId サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(@DrawableRes final int backgroundResId, @DrawableRes final int thumbnailResId, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        // The thumbnail resource is loaded only after the background resource has loaded.
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(thumbnailResId, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundResId テーマの壁紙
     * @param thumbnailImage サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(@DrawableRes final int backgroundResId, final Bitmap thumbnailImage, @ColorInt final int textColor,
                               @ColorInt final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.getKeyboardBackgroundBitmap(backgroundResId, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailImage, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundImage テーマの壁紙
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(final Bitmap backgroundImage, final int textColor, final int lineColor, final CreateThemeCallback callback) {
        // textColor and lineColor lack @ColorInt in this overload but are stored the same way as
        // in the annotated ones.
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // The thumbnail is cut from the resized background rather than the original
                    // bitmap.
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(rawBackgroundBitmap, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundImage テーマの壁紙
     * @param thumbnailResId サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(final Bitmap backgroundImage, @DrawableRes final int thumbnailResId, final int textColor,
                               final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(thumbnailResId, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの壁紙をユーザが選択した画像で登録します。<br>
     * カスタムテーマの作成画面を起動せずにテーマを登録できます。
     * @param backgroundImage テーマの壁紙
     * @param thumbnailImage サムネイル
     * @param textColor 文字色
     * @param lineColor 線の色
     * @param callback テーマの登録結果
     *
     * @see #startCreateThemeActivity(Activity, List, List)
     */
    public void addCustomTheme(final Bitmap backgroundImage, final Bitmap thumbnailImage, final int textColor,
                               final int lineColor, final CreateThemeCallback callback) {
        this.bitmapUtil.adjustKeyboardBackgroundBitmapSize(backgroundImage, new BitmapUtil.GetBitmapCallback() {
            @Override
            public void onGetBitmap(boolean success, final Bitmap rawBackgroundBitmap) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    KeyboardSDK.this.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailImage, new BitmapUtil.GetBitmapCallback() {
                        @Override
                        public void onGetBitmap(boolean success, Bitmap thumbnailBitmap) {
                            if (!success) {
                                if (callback != null) {
                                    callback.onComplete(false, null);
                                }
                            } else {
                                saveCustomTheme(rawBackgroundBitmap, thumbnailBitmap, textColor, lineColor, CustomTheme.Type.USER_IMAGE, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * カスタムテーマの追加処理を行います。
     *
     * @param backgroundImage 背景画像
     * @param thumbnailImage サムネイル画像
     * @param textColor 文字色
     * @param lineColor 枠線の色
     * @param type カスタムテーマの種類
     * @param callback テーマ追加の結果を受け取るコールバック
     */
    private void saveCustomTheme(final Bitmap backgroundImage, final Bitmap thumbnailImage, final int textColor,
                                 final int lineColor, final CustomTheme.Type type, final CreateThemeCallback callback) {
        // テーマ保存フォルダ作成
        final String themeId = this.customThemeUtil.generateId();
        // The id is generated before its directory exists; both image paths and the database row
        // are keyed by it. Directory creation reports through a callback, and its failure ends the
        // chain before any file is written.
        this.customThemeUtil.createThemeDir(themeId, new CustomThemeUtil.CreateThemeDirCallback() {
            @Override
            public void onCreateThemeDir(boolean success) {
                if (!success) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                } else {
                    // The file writes run inside a ThreadUtil.callInBackground task; its onSuccess
                    // adds the database row and its onFailure reports onComplete(false, null).
                    ThreadUtil.callInBackground(new ThreadUtil.Task() {
                        @Override
                        public Object call() throws Exception {
                            return saveImages();
                        }

                        public Void saveImages() throws Exception {
                            // 画像をファイルに保存
                            String backgroundImagePath = KeyboardSDK.this.customThemeUtil.getImageFilePath(themeId);
                            // The background is written first, then the thumbnail; if the first
                            // write throws, saveImages stops before the thumbnail write.
                            FileOutputStream fos = new FileOutputStream(backgroundImagePath);
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output; the full bitmap is kept.
                            backgroundImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();

                            String thumbnailImagePath = KeyboardSDK.this.customThemeUtil.getThumbnailFilePath(themeId);
                            fos = new FileOutputStream(thumbnailImagePath);
                            thumbnailImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();
                            return null;
                        }

                        @Override
                        public void onSuccess(Object object) {
                            // onSuccess receives the null returned by saveImages; the Void cast
                            // only fits the helper's signature.
                            addThemeToDatabase((Void) object);
                        }

                        public void addThemeToDatabase(Void result) {
                            // テーマをDBに登録しに行く
                            KeyboardSDK.this.databaseManager.addCustomTheme(themeId, textColor, lineColor, type);

                            // The theme is read back from the database so the callback gets the
                            // stored record for themeId rather than an object assembled here.
                            CustomTheme customTheme = KeyboardSDK.this.databaseManager.getCustomTheme(themeId);
                            if (callback != null) {
                                callback.onComplete(true, customTheme);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (callback != null) {
                                callback.onComplete(false, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * ログインボーナスを受け取っているかチェックします。
     *
     * @return true: ログインボーナスを受け取っている / false: ログインボーナスを受け取っていない
     */
    public boolean didGetLoginBonus() {
        // True only for a logged-in user outside the login-bonus period; a logged-out user always
        // gets false.
        UserInfo userInfo = this.databaseManager.getUserInfo();
        return userInfo.isLogin() && !userInfo.isLoginBonusTime();
    }

    /**
     * カスタムテーマリストを取得します。
     * @param type カスタムテーマの種類
     * @return カスタムテーマリスト
     */
    public List<CustomTheme> getCustomThemeList(CustomTheme.Type type) {
        // Defaults to ascending order.
        return getCustomThemeList(type, CustomTheme.Sort.ASCENDING);
    }

    /**
     * カスタムテーマリストを取得します。
     * @param type カスタムテーマの種類
     * @param sort ソート順
     * @return カスタムテーマリスト
     */
    public List<CustomTheme> getCustomThemeList(CustomTheme.Type type, CustomTheme.Sort sort) {
        return this.databaseManager.getCustomThemes(type, sort);
    }

    /**
     * カスタムテーマを破棄します。
     * @param customTheme 破棄するカスタムテーマ
     */
    public void removeCustomTheme(CustomTheme customTheme) {
        // 対応するフォルダを削除
        String themeDirPath = this.customThemeUtil.getCustomThemeDirPath(customTheme.getId());
        // Files are removed first, then the database row; the return value of each File.delete is
        // not checked, so the row is removed even if some files remain.
        deleteRecursively(new File(themeDirPath));

        // カスタムテーマ削除
        this.databaseManager.removeCustomTheme(customTheme);
    }

    /**
     * カスタムテーマを破棄します。
     * @param customThemeId 破棄するカスタムテーマのID
     */
    public void removeCustomTheme(String customThemeId) {
        // 対応するフォルダを削除
        String themeDirPath = this.customThemeUtil.getCustomThemeDirPath(customThemeId);
        // Same as the CustomTheme overload, but keyed by the raw id, so it works without loading
        // the theme first.
        deleteRecursively(new File(themeDirPath));

        // カスタムテーマ削除
        this.databaseManager.removeCustomTheme(customThemeId);
    }

    /**
     * 現在のカスタムテーマ設定を取得します。
     * @return 現在適用しているカスタムテーマ
     */
    public CustomTheme getCurrentCustomTheme() {
        return this.databaseManager.getCurrentCustomTheme();
    }

    /**
     * カスタムテーマ設定を変更します。
     * @param customThemeId 変更するテーマのID
     */
    public void setCurrentCustomTheme(String customThemeId) {
        // The id is resolved through the database first, and whatever getCustomTheme returns is
        // stored as the current theme.
        CustomTheme customTheme = this.databaseManager.getCustomTheme(customThemeId);
        this.databaseManager.setCurrentCustomTheme(customTheme);
    }

    /**
     * カスタムテーマを取得します。
     * @param customThemeId 取得するテーマのID
     * @return テーマ
     */
    public CustomTheme getCustomTheme(String customThemeId) {
        return this.databaseManager.getCustomTheme(customThemeId);
    }

    /**
     * カスタムテーマを1つ削除できるか確認します。
     * @return true: 削除可能 / false: 削除不可能
     */
    public boolean canRemoveCustomTheme() {
        // Equivalent to canRemoveCustomThemes(1).
        return this.databaseManager.canRemoveCustomThemes(1);
    }

    /**
     * 指定されたカスタムテーマの数だけカスタムテーマを削除できるか確認します。
     * @return true: 削除可能 / false: 削除不可能
     */
    public boolean canRemoveCustomThemes(@IntRange(from = 1) int removeCount) {
        // @IntRange(from = 1) is only a lint hint; the value is passed on unchecked at run time.
        return this.databaseManager.canRemoveCustomThemes(removeCount);
    }

    /**
     * 指定した種類のカスタムテーマの数を取得します。
     * @return カスタムテーマの数
     */
    public long getNumCustomThemes(CustomTheme.Type type) {
        return this.databaseManager.getNumCustomThemes(type);
    }

    /**
     * 削除処理を行います。
     * ディレクトリが渡された場合、ディレクトリ内のファイルも全て削除します。
     * @param root 削除するFile
     */
    private void deleteRecursively(File root) {
        // A missing path does nothing. Directories are emptied depth first before the directory
        // itself is deleted, because File.delete only removes an empty directory.
        if(root.exists()) {
            if (root.isDirectory()) {
                for (File child : root.listFiles()) {
                    deleteRecursively(child);
                }
            }
            root.delete();
        }
    }

    /**
     * カスタムテーマの壁紙を取得します。
     * @param customTheme テーマ
     * @param callback 画像を取得完了またはエラーの結果を受け取るコールバック
     */
    public void loadThemeImage(CustomTheme customTheme, LoadImageCallback callback) {
        // The image is delivered through callback rather than returned.
        this.customThemeUtil.loadImage(customTheme, callback);
    }

    /**
     * カスタムテーマのサムネイルを取得します。
     * @param customTheme 対象のテーマ
     * @param callback 画像を取得完了またはエラーの結果を受け取るコールバック
     */
    public void loadThumbnailImage(CustomTheme customTheme, LoadImageCallback callback) {
        this.customThemeUtil.loadThumbnail(customTheme, callback);
    }

    /**
     * 初回のキーボード有効化のチェックをします。
     * ユーザが実際にキーボードを有効化しているか、ログインしているかの確認を行い、
     * その後サーバに有効化報告を行います。
     *
     * @param callback チェック完了またはエラーの結果を受け取るコールバック
     */
    public void checkFirstKeyboardActivate(final FirstKeyboardActivateCallback callback) {
        // Checks run in a fixed order, each ending with at most one callback: keyboard not enabled
        // or not selected gives onNotActivated, no login gives onNotLogin, an activation already
        // recorded gives onAlreadyDone, and missing symbol or token gives onFailure; only then is
        // a request sent.
        KeyboardUtil keyboardUtil = KeyboardUtil.sharedInstance(this.context);
        if (!keyboardUtil.isEnabled() || !keyboardUtil.isSelected()) {
            if (callback != null) {
                callback.onNotActivated();
            }
            return;
        }

        UserInfo userInfo = this.databaseManager.getUserInfo();
        if (!userInfo.isLogin()) {
            if (callback != null) {
                callback.onNotLogin();
            }
            return;
        }

        // This local flag stops a repeat request once doneActivateKeyboard has been recorded by an
        // earlier success or 204 reply.
        if (userInfo.isDoneActivateKeyboard()) {
            if (callback != null) {
                callback.onAlreadyDone();
            }
            return;
        }

        final AdInfo adInfo = this.databaseManager.getAdInfo();
        if (adInfo == null || TextUtils.isEmpty(adInfo.getSymbol()) || TextUtils.isEmpty(adInfo.getToken())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        Map<String, Object> params = Maps.newHashMap();
        params.put("symbol", adInfo.getSymbol());
        params.put("token", adInfo.getToken());
        // The user id from the stored UserInfo is sent along with symbol and token.
        params.put("user_id", userInfo.getUserId());
        this.httpRequester.request(HttpRequester.Api.FIRST_ACTIVATE_KEYBOARD, params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // Four outcomes: a failed response gives onFailure; status 204 marks activation
                // done locally and reports onAlreadyDone; a body that is not a JSON object gives
                // onFailure without marking done, so a later call sends the request again;
                // otherwise activation is marked done and the points are reported.
                if (response.isFailure()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else if (response.getStatusCode() == 204) {
                    // 204は報告済みの場合のレスポンス
                    KeyboardSDK.this.databaseManager.doneActivateKeyboard();
                    if (callback != null) {
                        callback.onAlreadyDone();
                    }
                } else {
                    JSONObject root = response.parseJsonObject();
                    if (root == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    // optInt returns 0 when get_point is missing or not numeric, and that 0 is
                    // still passed to onSuccess with activation marked done.
                    int point = root.optInt("get_point");
                    KeyboardSDK.this.databaseManager.doneActivateKeyboard();
                    if (callback != null) {
                        callback.onSuccess(point);
                    }
                }
            }
        });
    }

    /**
     * 動画広告からポイントを得るために必要な設定をします。
     * 状況に応じて複数の広告ネットワークを準備します。
     *
     * @param activity 処理に使用するActivity
     * @param listener 動画広告の状態やエラーの変化を受け取るリスナー
     */
    public void setupMovieReward(Activity activity, MovieRewardListener listener) {
        // All three flags restart at false, so after a repeated setup the listener hears again
        // once a network reports ready; the reset itself sends no notice.
        this.movieRewardCanShow = false;
        this.maioCanShow = false;
        this.applovinReady = false;

        this.movieRewardListener = listener;

        // adInfo is used directly, so initialize must have stored ad info before this runs.
        AdInfo adInfo = this.databaseManager.getAdInfo();

        String mediaId = adInfo.getMediaId();
        // maio is set up only when a media id is present; an empty media id leaves maioCanShow
        // false, and isMaioAdReady also returns false for it.
        if (!TextUtils.isEmpty(mediaId)) {
            if (adInfo.isDebug()) {
                MaioAds.setAdTestMode(true);
            }
            MaioAds.init(activity, mediaId, new MaioAdsListener() {
                @Override
                public void onChangedCanShow(String zoneId, boolean canShow) {
                    // Availability changes from maio feed maioCanShow and may flip the combined
                    // state sent to the listener.
                    super.onChangedCanShow(zoneId, canShow);
                    KeyboardSDK.this.maioCanShow = canShow;
                    notifyMovieRewardCanShow();
                }

                @Override
                public void onStartedAd(String zoneId) {
                    super.onStartedAd(zoneId);
                    // An ad closed while the state is still START is reported by finishMovieReward
                    // as a cancel.
                    KeyboardSDK.this.movieRewardState = MovieRewardState.START;
                }

                @Override
                public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
                    super.onFinishedAd(playtime, skipped, duration, zoneId);
                    // Only skipped decides between CANCEL and COMPLETE; playtime and duration are
                    // not consulted.
                    if (skipped) {
                        // 動画広告の再生を中断した
                        KeyboardSDK.this.movieRewardState = MovieRewardState.CANCEL;
                    } else {
                        // 動画広告の再生が完了した
                        KeyboardSDK.this.movieRewardState = MovieRewardState.COMPLETE;
                    }
                }

                @Override
                public void onClosedAd(String zoneId) {
                    super.onClosedAd(zoneId);
                    // finishMovieReward is posted to the main thread, so playCallback is invoked
                    // there whatever thread maio reports onClosedAd on.
                    ThreadUtil.callInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finishMovieReward();
                        }
                    });
                }

                @Override
                public void onFailed(FailNotificationReason failNotificationReason, String zoneId) {
                    super.onFailed(failNotificationReason, zoneId);
                    // ERROR is only recorded here; the play callback hears of it, as
                    // onFailure(OTHER), when finishMovieReward next runs.
                    KeyboardSDK.this.movieRewardState = MovieRewardState.ERROR;
                }
            });
        }

        String sdkKey = adInfo.getSdkKey();
        if (!TextUtils.isEmpty(sdkKey)) {
            // AppLovin settings start from those stored for this context, with test ads switched
            // on in debug mode; the SDK instance is built and initialised before the incentivized
            // interstitial is created from it.
            AppLovinSdkSettings appLovinSdkSettings = AppLovinSdkUtils.retrieveUserSettings(this.context);
            if (adInfo.isDebug()) {
                appLovinSdkSettings.setTestAdsEnabled(true);
            }
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, appLovinSdkSettings, this.context);
            appLovinSdk.initializeSdk();

            // Replaces any interstitial left from an earlier setup call.
            this.applovinInterstitial = AppLovinIncentivizedInterstitial.create(appLovinSdk);

            // あらかじめ広告を準備しておく
            preloadApplovinAd();
        }
    }

    private void preloadApplovinAd() {
        // applovinReady is cleared before loading starts, so the listener may be told ads are
        // unavailable if maio is not ready either; the flag turns true again only in adReceived.
        this.applovinReady = false;
        notifyMovieRewardCanShow();
        // With no interstitial the flag simply stays false.
        if (this.applovinInterstitial != null) {
            this.applovinInterstitial.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    KeyboardSDK.this.applovinReady = true;
                    notifyMovieRewardCanShow();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    KeyboardSDK.this.applovinReady = false;
                    notifyMovieRewardCanShow();
                }
            });
        }
    }

    private void notifyMovieRewardCanShow() {
        UserInfo userInfo = this.databaseManager.getUserInfo();
        // Login is required in every case; either network being ready is enough. Example: logged
        // in, maio not ready, AppLovin loaded gives true; after logout the next call computes
        // false and reports it.
        boolean canShow = userInfo.isLogin() && (this.maioCanShow || this.applovinReady);
        // Only a change from the last reported value notifies, so ready events from both networks
        // in a row cause a single onChangeCanShow(true).
        if (canShow != this.movieRewardCanShow) {
            this.movieRewardCanShow = canShow;
            // The Runnable captures this local rather than reading the field, so it reports the
            // value computed here even if the field changes before it runs.
            final boolean canShowNow = canShow;
            ThreadUtil.callInMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the Runnable runs, so a listener replaced by
                    // setupMovieReward in between receives the notice.
                    if (KeyboardSDK.this.movieRewardListener != null) {
                        KeyboardSDK.this.movieRewardListener.onChangeCanShow(canShowNow);
                    }
                }
            });
        }
    }

    /**
     * 動画広告の再生を開始します。
     *
     * @param callback 再生結果や状態の変化を受け取るコールバック
     */
    public void showMovieReward(final MovieRewardPlayCallback callback) {
        // Checks run in order: no login gives NOT_LOGIN, missing symbol or token gives
        // NOT_INIT_SDK, and having neither a media id nor an sdk key also gives NOT_INIT_SDK.
        UserInfo userInfo = this.databaseManager.getUserInfo();
        if (!userInfo.isLogin()) {
            if (callback != null) {
                callback.onFailure(MovieRewardPlayFailureReason.NOT_LOGIN);
            }
            return;
        }

        AdInfo adInfo = this.databaseManager.getAdInfo();
        if (TextUtils.isEmpty(adInfo.getSymbol()) || TextUtils.isEmpty(adInfo.getToken())) {
            if (callback != null) {
                callback.onFailure(MovieRewardPlayFailureReason.NOT_INIT_SDK);
            }
            return;
        }

        if (TextUtils.isEmpty(adInfo.getMediaId()) && TextUtils.isEmpty(adInfo.getSdkKey())) {
            if (callback != null) {
                callback.onFailure(MovieRewardPlayFailureReason.NOT_INIT_SDK);
            }
            return;
        }

        // The state is reset before a network is chosen, so whatever an earlier play left behind
        // is not reported for this one.
        this.movieRewardState = MovieRewardState.START;

        // getMovieRewardType picks the preferred network and the other is tried as a fallback.
        // Example: type MAIO with no maio ad but an AppLovin ad loaded plays AppLovin. EMPTY_ADS
        // is reported only when neither is ready, and playCallback is stored only when an ad is
        // actually shown.
        switch (adInfo.getMovieRewardType()) {
            case MAIO:
                if (isMaioAdReady(adInfo)) {
                    // maioにあり
                    this.playCallback = callback;
                    showMaioAd(adInfo);
                } else if (isApplovinAdReady(adInfo)) {
                    // applovinにあり
                    this.playCallback = callback;
                    showApplovinAd();
                } else {
                    if (callback != null) {
                        callback.onFailure(MovieRewardPlayFailureReason.EMPTY_ADS);
                    }
                }
                break;

            case APP_LOVIN:
                if (isApplovinAdReady(adInfo)) {
                    // applovinにあり
                    this.playCallback = callback;
                    showApplovinAd();
                } else if (isMaioAdReady(adInfo)) {
                    // maioにあり
                    this.playCallback = callback;
                    showMaioAd(adInfo);
                } else {
                    if (callback != null) {
                        callback.onFailure(MovieRewardPlayFailureReason.EMPTY_ADS);
                    }
                }
                break;

            // NONE fails with OTHER without checking either network, even if one has an ad ready.
            case NONE:
                if (callback != null) {
                    callback.onFailure(MovieRewardPlayFailureReason.OTHER);
                }
                break;
        }
    }

    /**
     * 動画広告が現在利用可能かを取得します。
     *
     * @return true：動画広告利用可能 / false：動画広告利用不可能
     */
    public boolean isReadyMovieReward() {
        UserInfo userInfo = this.databaseManager.getUserInfo();
        // Unlike showMovieReward, null user or ad info is tolerated and reads as not ready; the
        // preferred network type is not consulted, only whether either network has an ad.
        if (userInfo == null || !userInfo.isLogin()) {
            return false;
        }

        AdInfo adInfo = this.databaseManager.getAdInfo();
        if (adInfo == null) {
            return false;
        }

        if (isMaioAdReady(adInfo)) {
            return true;
        }

        return isApplovinAdReady(adInfo);
    }

    private boolean isMaioAdReady(AdInfo adInfo) {
        if (TextUtils.isEmpty(adInfo.getMediaId())) {
            return false;
        }

        // With no zone id the default-zone check is used; showMaioAd makes the same choice, so
        // readiness and playback refer to the same zone.
        return TextUtils.isEmpty(adInfo.getZoneId())
                ? MaioAds.canShow() : MaioAds.canShow(adInfo.getZoneId());
    }

    private void showMaioAd(AdInfo adInfo) {
        if (TextUtils.isEmpty(adInfo.getZoneId())) {
            MaioAds.show();
        } else {
            MaioAds.show(adInfo.getZoneId());
        }
    }

    private boolean isApplovinAdReady(AdInfo adInfo) {
        if (TextUtils.isEmpty(adInfo.getSdkKey())) {
            return false;
        }

        // Needs an sdk key, an interstitial from setupMovieReward and a preloaded ad.
        return this.applovinInterstitial != null && this.applovinInterstitial.isAdReadyToDisplay();
    }

    private void showApplovinAd() {
        if (this.applovinInterstitial == null) {
            // Without an interstitial the play ends at once as ERROR, so playCallback receives
            // onFailure(OTHER) before this method returns.
            this.movieRewardState = MovieRewardState.ERROR;
            finishMovieReward();
            return;
        }

        // Shown with this class's application context and no reward listener; the outcome comes
        // only from the playback listener.
        this.applovinInterstitial.show(context, null, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                KeyboardSDK.this.movieRewardState = MovieRewardState.START;
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                // fullyWatched alone decides the outcome; percentViewed is ignored.
                if (fullyWatched) {
                    // 動画広告の再生が完了した
                    KeyboardSDK.this.movieRewardState = MovieRewardState.COMPLETE;
                } else {
                    KeyboardSDK.this.movieRewardState = MovieRewardState.CANCEL;
                }
            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {}

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // The next ad starts loading as soon as this one is hidden, which clears
                // applovinReady until it arrives.
                preloadApplovinAd(); // 次回用に準備
                // finishMovieReward runs 500 ms after the ad is hidden and reports whatever
                // movieRewardState holds at that moment.
                ThreadUtil.callDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishMovieReward();
                    }
                }, 500L);
            }
        });
    }

    private void finishMovieReward() {
        // 再生結果を通知
        switch (this.movieRewardState) {
            // COMPLETE calls onFinishPlay; START and CANCEL call onCancel; ERROR and any other
            // state call onFailure(OTHER). At most one of these is sent, and none when
            // playCallback is null.
            case COMPLETE:
                if (this.playCallback != null) {
                    this.playCallback.onFinishPlay();
                }
                break;

            case START:
            case CANCEL:
                // 途中終了は「ポイントが得られなかった」として扱う
                if (this.playCallback != null) {
                    this.playCallback.onCancel();
                }
                break;

            default:
                if (this.playCallback != null) {
                    this.playCallback.onFailure(MovieRewardPlayFailureReason.OTHER);
                }
                break;
        }

        // 状態リセット
        this.movieRewardState = MovieRewardState.START;
        // Clearing the callback means a second finish for the same play reaches no callback, so
        // only the first outcome is delivered.
        this.playCallback = null;
    }

    /**
     * Nothing in this class calls it after onFinishPlay, so crediting points is a separate
     * request. It expects initialize to have run, since adInfo, userInfo and httpRequester are
     * used directly.
     */
    public void getMovieRewardPoint(final MovieRewardGetPointCallback callback) {
        final AdInfo adInfo = this.databaseManager.getAdInfo();
        UserInfo userInfo = this.databaseManager.getUserInfo();

        Map<String, Object> params = Maps.newHashMap();
        params.put("symbol", adInfo.getSymbol());
        params.put("token", adInfo.getToken());
        params.put("user_id", userInfo.getUserId());
        this.httpRequester.request(HttpRequester.Api.MOVIE_REWARD, params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                // Outcomes: a failed response gives onFailure; 204 gives onLimitPlay; a body that
                // does not parse gives onFailure; a positive get_point gives onSuccess; zero,
                // negative or missing get_point (optInt yields 0) gives onLimitPlay.
                if (response.isFailure()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else if (response.getStatusCode() == 204) {
                    if (callback != null) {
                        callback.onLimitPlay();
                    }
                } else {
                    JSONObject root = response.parseJsonObject();
                    if (root == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }

                    int point = root.optInt("get_point");
                    if (callback != null) {
                        if (point > 0) {
                            callback.onSuccess(point);
                        } else {
                            callback.onLimitPlay();
                        }
                    }
                }
            }
        });
    }

    /**
     * 新しいお知らせがあるかを確認し、確認完了を通知します。
     */
    public void checkNewNotice(final CheckNewNoticeCallback callback) {
        // The notice state is fetched again first; fetchConfig writes notice info before calling
        // onSuccess, so the values read here come from this fetch. With a null callback the fetch
        // still runs and stores its results.
        fetchConfig(new GetConfigCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    ApplicationInfo applicationInfo = KeyboardSDK.this.databaseManager.getApplicationInfo();
                    callback.onSuccess(applicationInfo.hasNewNotice(), applicationInfo.getNewNoticeURL());
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 新しいお知らせのURLを取得します。
     *
     * @return 新しいお知らせのURL
     */
    public String getNewNoticeURL() {
        // Reads stored state only and sends no request; checkNewNotice refreshes it.
        return this.databaseManager.getApplicationInfo().getNewNoticeURL();
    }

    /**
     * 開くべき新しいお知らせがあるかを確認します。
     *
     * @return true：新しいお知らせがある / false：新しいお知らせがない
     */
    public boolean hasNewNotice() {
        return this.databaseManager.getApplicationInfo().hasNewNotice();
    }

    /**
     * 現在の新しいお知らせを読んだことにします。
     */
    public void readNewNotice() {
        // Marks the current notice as read in the database; later hasNewNotice results depend on
        // that stored state.
        this.databaseManager.readNewNotice();
    }

    /**
     * お知らせ一覧が掲載されているURLを取得します。
     *
     * @return お知らせ一覧のURL
     */
    public String getNoticeListURL() {
        return this.databaseManager.getApplicationInfo().getNoticeListURL();
    }

    // 動画広告の状態
    enum MovieRewardState {
        /**
         * START is both the state during playback and the idle value after each finish, so
         * finishMovieReward treats it like CANCEL.
         */
        START,
        CANCEL,
        COMPLETE,
        /**
         * Set by a maio failure or a missing AppLovin interstitial; finishMovieReward maps it to
         * onFailure(OTHER).
         */
        ERROR,
    }
}
