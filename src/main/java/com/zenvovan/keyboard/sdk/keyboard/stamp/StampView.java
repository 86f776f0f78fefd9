/*
 * A keyboard-area overlay that shows stamp categories as tabs above a swipeable pager, requests
 * recommended stamps each time it is shown, and clears its state when it is hidden. The
 * constructor inflates the layout and then wires the tab listener, the pager adapter and the
 * layout helper, in that order, because each setup step uses views that initViews found. init must
 * supply the service and the preview dialog; until it does, stamp selection, app launch and
 * package lookup do nothing. Tabs and pages share positions: selecting a tab moves the pager, and
 * a pager that comes to rest selects the tab at its page. setInsets reports this view's height, so
 * the input method touches and reserves only this strip, or it hands over to the preview dialog
 * while that is showing.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.KeyboardBaseService;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;
import com.zenvovan.keyboard.sdk.http.Method;
import com.zenvovan.keyboard.sdk.mozc.CandidateView;
import com.zenvovan.keyboard.sdk.mozc.keyboard.BackgroundDrawableFactory;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;
import com.zenvovan.keyboard.sdk.mozc.view.MozcImageButton;
import com.zenvovan.keyboard.sdk.mozc.view.RoundRectKeyDrawable;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

import java.util.List;

/**
 * スタンピング機能の本体となるViewです。
 * Viewの初期化、表示制御、各種Listener処理を行います。
 */
public class StampView extends RelativeLayout {
    /** セパレータViewのID。 */
    private static final List<Integer> separatorIds = Lists.newArrayList(
        R.id.stamp_view_separator_1
    );

    /** {@link Stamp}を管理するクラス。 */
    private StampManager manager;

    /** 候補表示に関する処理を行うクラス。 */
    private StampLayoutHelper layoutHelper;

    /** カテゴリを表示するタブです。 */
    private TabLayout tabLayout;

    /** タブに紐づくページです。 */
    private ViewPager viewPager;

    /** ページに関するViewControllerです。 */
    private StampPagerAdapter pagerAdapter;

    /** キーボードのViewです。 */
    private KeyboardView keyboardView;

    /** 候補のViewです。 */
    private CandidateView candidateView;

    /** 背景画像です。 */
    private AppCompatImageView backgroundImageView;

    /** キーボードとして必要なServiceです。 */
    private KeyboardBaseService keyboardBaseService;

    /** スタンプの確認ダイアログです。 */
    private StampPreviewDialog previewDialog;

    /** 閉じるボタンです。 */
    private MozcImageButton closeButton;


    /**
     * Javaコードで初期化させる際に呼び出されます。
     * @param context {@link Context}
     */
    public StampView(Context context) {
        this(context, null);
    }

    /**
     * XMLファイルから解釈させる際に呼ばれます。
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public StampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styleを指定しながら初期化する際に呼ばれます。
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyleAttr style
     */
    public StampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        manager = StampManager.getInstance(context);
        // The helper must exist before initViews runs, because initViews calls updateHeight, which
        // reads the helper's insets.
        layoutHelper = new StampLayoutHelper(context);

        // initViews must come first, since the three setup calls below use tabLayout, viewPager,
        // keyboardView and candidateView, which it looks up.
        initViews();
        setupTabListener();
        setupPager();
        setupLayoutListener();
    }

    /**
     * 各種Viewのインスタンスの生成をXMLに基づいて生成し、保持しておきます。
     */
    private void initViews() {
        // Inflates with this view as the root, so the findViewById calls below find the children.
        LayoutInflater.from(getContext()).inflate(R.layout.stamp_view, this);

        // Runs before the children are looked up; it touches only this view's own layout params.
        updateHeight();

        tabLayout = (TabLayout) findViewById(R.id.stamp_view_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.stamp_view_view_pager);
        backgroundImageView = (AppCompatImageView) findViewById(R.id.stamp_view_keyboard_background_image_view);
        keyboardView = (KeyboardView) findViewById(R.id.stamp_view_keyboard_view);
        candidateView = (CandidateView) findViewById(R.id.stamp_view_candidate_view);
        closeButton = (MozcImageButton) findViewById(R.id.stamp_view_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * キーボード領域の大きさを更新します。
     */
    private void updateHeight() {
        final Resources resources = getResources();
        float topHeight = layoutHelper.getTopInset() + layoutHelper.getBottomInset();
        // Height is 40dp plus the helper's top and bottom insets, rounded up; e.g. at density 2.0
        // with insets 10 and 6, 80 + 16 gives 96 px.
        int actualHeight = (int) Math.ceil(resources.getDisplayMetrics().density * 40f + topHeight);
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet attached to a parent has no layout params, so new ones are made with
        // MATCH_PARENT width; their 0 height is replaced on the next line.
        if(params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.height = actualHeight;
        setLayoutParams(params);
    }

    /**
     * {@link TabLayout.OnTabSelectedListener}の設定を行います。
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab's tag says what it does: "reload" (added after a failed recommend
                // request), "list" (the first tab added by show), or a StampRecommend for a
                // category; untagged tabs and other strings are ignored.
                if(tab.getTag() != null) {
                    if(tab.getTag() instanceof String) {
                        switch ((String) tab.getTag()) {
                            case "reload":
                                // The reload tab removes itself before retrying, so a second
                                // failure adds one fresh reload tab and not a duplicate.
                                tabLayout.removeTab(tab);
                                getRecommends();
                                break;
                            case "list":
                                // The tab index is used as the page index, so this relies on the
                                // adapter's pages being in the same order as the tabs.
                                viewPager.setCurrentItem(tab.getPosition(), true);
                                break;
                        }
                    } else if(tab.getTag() instanceof StampRecommend) {
                        viewPager.setCurrentItem(tab.getPosition(), true);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * {@link ViewPager.OnPageChangeListener}の設定を行います。
     */
    private void setupPager() {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        pagerAdapter = new StampPagerAdapter();
        pagerAdapter.setListener(new StampListener() {
            @Override
            public void onLaunchAppRequested() {
                if(keyboardBaseService != null) {
                    keyboardBaseService.showLaunchAppDialog();
                }
            }

            @Override
            public void onStampSelected(Stamp stamp) {
                if(previewDialog != null) {
                    previewDialog.show(stamp);
                }
            }

            @Override
            public void onActionSelected(StampAction action) {
                // Actions without a URL are ignored.
                if(!TextUtils.isEmpty(action.getUrl())) {
                    if(keyboardBaseService != null) {
                        // Hides the keyboard before the URL is opened.
                        keyboardBaseService.requestHideSelf(2);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl()));
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK, and this view's context is not assumed to be one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }

            @Override
            public String currentPackageName() {
                // Reports the package of the app being typed into, or null when init has not set a
                // service or no editor info is available.
                if(keyboardBaseService != null) {
                    EditorInfo editorInfo = keyboardBaseService.getCurrentInputEditorInfo();
                    return editorInfo != null ? editorInfo.packageName : null;
                }
                return null;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // The tab is selected only once a swipe settles; the isSelected check avoids
                // firing onTabSelected again, which would call setCurrentItem once more.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
                    if(tab != null && !tab.isSelected()) {
                        tab.select();
                    }
                }
            }
        });
    }

    /**
     * {@link StampLayoutHelper}から呼ばれるコールバック処理の設定を行います。
     */
    private void setupLayoutListener() {
        // The helper gets the keyboard and candidate views; its callbacks resize this view or
        // close it.
        layoutHelper.bind(keyboardView, candidateView);
        layoutHelper.setLayoutListener(new LayoutListener() {
            @Override
            public void onLayoutUpdate() {
                updateHeight();
            }

            @Override
            public void onCloseRequested() {
                hide();
            }
        });
    }

    /**
     * 各種Viewにスキンに合わせて色を設定します。
     * @param skin
     */
    public void setSkin(Skin skin) {
        // A null skin throws before any view is changed.
        Preconditions.checkNotNull(skin);
        closeButton.setSkin(skin);
        closeButton.setBackground(createButtonBackground(skin));

        for(Integer id : separatorIds) {
            findViewById(id).setBackgroundColor(skin.customThemeLineColor);
        }
        // newDrawable from the constant state gives this view its own Drawable instance, so its
        // bounds and state are not shared with the skin's drawable.
        findViewById(R.id.stamp_view_category_view).setBackground(skin.symbolMajorCategoryBackgroundDrawable.getConstantState().newDrawable());
        backgroundImageView.setImageDrawable(skin.windowBackgroundDrawable);

        layoutHelper.applySkin(skin);
    }

    /**
     * 必須パラメータをセットします。
     * @param keyboardBaseService {@link KeyboardBaseService}
     * @param dialog {@link StampPreviewDialog}
     */
    public void init(KeyboardBaseService keyboardBaseService, StampPreviewDialog dialog) {
        // A null argument throws before either field is assigned.
        Preconditions.checkNotNull(keyboardBaseService);
        Preconditions.checkNotNull(dialog);
        this.keyboardBaseService = keyboardBaseService;
        this.previewDialog = dialog;
    }

    /**
     * スタンプ画面を表示
     */
    public void show() {
        // show rebuilds the tabs from scratch: old tabs are dropped, the list tab is added at
        // position 0, and recommend tabs are appended when the request returns.
        if(tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        layoutHelper.reset();
        updateHeight();
        setVisibility(VISIBLE);
        TabLayout.Tab listTab = tabLayout.newTab();
        listTab.setCustomView(R.layout.stamp_tab_image_view);
        ((AppCompatImageView) listTab.getCustomView()).setImageResource(R.drawable.stamp_tab_list);
        listTab.setTag("list");
        tabLayout.addTab(listTab);
        // Any preview still open is closed, so the stamp screen starts without a dialog.
        if(previewDialog != null) {
            previewDialog.hide();
        }
        // The callback appends tabs for the recommends after the list tab, or a reload tab on
        // error.
        getRecommends();
    }

    /**
     * スタンプ画面を非表示。
     * {@link StampPreviewDialog}が表示されていれば：
     *      {@link StampPreviewDialog}を非表示にします。
     * 表示されていなければ：
     *      Viewそのもの非表示にし、各種データ・状態を初期化します。
     */
    public void hide() {
        // While the preview is open, a close request closes only the preview and a second call
        // closes the whole view; this holds for the close button and the helper's close request
        // alike.
        if(previewDialog != null && previewDialog.isShowing()) {
            previewDialog.hide();
        } else {
            // Full reset: manager data, tabs, pager pages, helper state and the StampSession are
            // all cleared, so the next show starts from empty.
            setVisibility(GONE);
            manager.clear();
            if(tabLayout.getTabCount() > 0) {
                tabLayout.removeAllTabs();
            }
            pagerAdapter.clear();
            layoutHelper.reset();
            StampSession.from(getContext()).reset();
        }
    }

    /**
     * Viewが表示されているか。
     * @return 表示されている ; true
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
    
    /**
     * スタンプ画面が表示された時のタッチ可能領域を設定します。
     * 
     * @param outInsets 入力可能領域を定義するオブジェクト
     * @param window 内容の基になっているView。Window取得に利用する。
     */
    public void setInsets(InputMethodService.Insets outInsets, Window window) {
    	// Window sizes come from the content view, in pixels.
    	View inputAreaContainerView = window.findViewById(android.R.id.content);
        int windowWidth = inputAreaContainerView.getWidth();
        int windowHeight = inputAreaContainerView.getHeight();
        // Uses the layout height that updateHeight assigned.
        int viewHeight = getLayoutParams().height;
        
        if(previewDialog != null && previewDialog.isShowing()) {
            previewDialog.updateTouchableRegion(outInsets, window);
        } else {
            outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
            // Only a strip of this view's height at the bottom is touchable; e.g. a 1080x1920
            // window with a 96 px view gives the rect (0, 1824, 1080, 1920), and touches above it
            // go to the app.
            outInsets.touchableRegion.set(0, windowHeight - viewHeight, windowWidth, windowHeight);
        }

        // Content and visible insets start at this view's top in both branches, so the app stays
        // laid out above the strip even while the preview handles touch.
        outInsets.contentTopInsets = windowHeight - viewHeight;
        outInsets.visibleTopInsets = outInsets.contentTopInsets;
    }

    /**
     * {@link StampManager}にレコメンドスタンプを問い合わせ、結果に応じてタブを設定します。
     */
    private void getRecommends() {
        manager.requestRecommends(new StampManager.StampRecommendCallback() {
            @Override
            public void onRecommendsLoaded(List<StampRecommend> recomemds) {
                setRecommends(recomemds);
            }

            @Override
            public void onError() {
                // On failure a single reload tab is appended; selecting it removes the tab and
                // sends the request again.
                TabLayout.Tab reloadTab = tabLayout.newTab();
                reloadTab.setCustomView(R.layout.stamp_tab_image_view);
                ((AppCompatImageView) reloadTab.getCustomView()).setImageResource(R.drawable.stamp_tab_reload);
                reloadTab.setTag("reload");
                tabLayout.addTab(reloadTab);
            }
        });
    }

    /**
     * {@link StampPagerAdapter}に{@link StampRecommend}リストを設定し、タブを追加します。
     * @param recommends 追加したい{@link StampRecommend}リスト
     */
    private void setRecommends(List<StampRecommend> recommends) {
        // Every recommend is passed to the adapter, but a tab is made only for a recommend with an
        // icon URL or, failing that, a label.
        pagerAdapter.setRecommends(recommends);
        for(final StampRecommend r : recommends) {
            if(!TextUtils.isEmpty(r.getIconUrl())) {
                // The icon tab is added at once with an empty image; the bitmap is filled in when
                // the download completes, and a failed or undecodable response leaves the tab
                // blank.
                final TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(R.layout.stamp_tab_image_view);

                manager.connect(Method.GET, r.getIconUrl(), null, null, new HttpConnectionCallback() {
                    @Override
                    public void onComplete(HttpResponse response) {
                        if(response.isSuccess()) {
                            Bitmap bitmap = response.parseBitmap();
                            if(bitmap != null) {
                                ((AppCompatImageView) tab.getCustomView()).setImageBitmap(bitmap);
                            }
                        }
                    }
                });
                // The StampRecommend tag makes the tab listener treat this tab as a page tab.
                tab.setTag(r);
                tabLayout.addTab(tab);
            } else if(!TextUtils.isEmpty(r.getLabel())) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(r.getLabel());
                tab.setTag(r);
                tabLayout.addTab(tab);
            }
        }
    }

    /**
     * 閉じるボタンの色をスキンに合わせて設定します。
     * @param skin
     * @return 背景Drawable
     */
    private Drawable createButtonBackground(Skin skin) {
        // Skin dimensions are floats and are rounded to whole pixels for the padding and the
        // corner radius.
        int skinPadding = Math.round(skin.symbolMajorButtonPaddingDimension);
        int skinRadius = Math.round(skin.symbolMajorButtonRoundDimension);
        // The pressed and released states share one shape and differ only in using the skin's
        // pressed or released function-key colors.
        Drawable bg = BackgroundDrawableFactory.createPressableDrawable(
                new RoundRectKeyDrawable(
                        skinPadding, skinPadding, skinPadding, skinPadding, skinRadius,
                        skin.symbolPressedFunctionKeyTopColor,
                        skin.symbolPressedFunctionKeyBottomColor,
                        skin.symbolPressedFunctionKeyHighlightColor,
                        skin.symbolPressedFunctionKeyShadowColor
                        ),
                Optional.<Drawable>of(
                        new RoundRectKeyDrawable(
                                skinPadding, skinPadding, skinPadding, skinPadding, skinRadius,
                                skin.symbolReleasedFunctionKeyTopColor,
                                skin.symbolReleasedFunctionKeyBottomColor,
                                skin.symbolReleasedFunctionKeyHighlightColor,
                                skin.symbolReleasedFunctionKeyShadowColor
                        )));

        return bg;
    }

    /**
     * {@inheritDoc}
     * 特にStampViewに対するイベント処理は行わない。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so touches on empty parts of this view are not passed to its
        // parent.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the layout helper.
        layoutHelper.onConfigChanged(newConfig);
    }
}
