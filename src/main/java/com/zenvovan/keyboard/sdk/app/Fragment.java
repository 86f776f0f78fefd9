/*
 * Base fragment with helpers for typed view lookup, setting the activity title and resolving
 * resource IDs by name, plus back handling that works down through nested child fragments.
 * onBackPressed prefers the top entry of the child back stack and recurses into a child of this
 * type. Otherwise it pops the child stack, then this fragment's own manager, and finishes the
 * activity when neither has entries. Activity.onBackPressed is what calls into this chain.
 */
package com.zenvovan.keyboard.sdk.app;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * 共通の親Fragment.
 */

public abstract class Fragment extends android.support.v4.app.Fragment {

    /**
     * 指定のViewを取得する.
     * @param id id
     * @param <V> {@link View}のサブクラス
     * @return {@link View}のサブクラス
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewById(@IdRes int id) {
        // getView() is null before the view is created, so call this only after that; the cast is
        // unchecked, so a wrong V fails where the result is assigned.
        return (V) getView().findViewById(id);
    }

    /**
     * Activityのtitleを設定する.
     * @param title titile
     */
    public void setTitle(CharSequence title) {
        // getActivity() is null once the fragment is detached, so this only works while it is
        // attached.
        getActivity().setTitle(title);
    }

    /**
     * Activityのtitleを設定する.
     * @param titleRes title res id
     */
    public void setTitle(@StringRes int titleRes) {
        // AppCompat activities keep their bar in getSupportActionBar(), and others use the
        // platform bar; with no bar at all, the title is left unchanged.
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();

            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(titleRes);
            }
        } else {
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle(titleRes);
            }
        }
    }

    /**
     * drawable名を基づき、drawable resource idを取得する.
     * @param resName resource name
     * @return drawable resource id
     */
    protected int getDrawableId(String resName) {
        // Yields 0 when no drawable of that name exists, because getIdentifier returns 0 for no
        // match.
        int resId = this.getResourceId(resName, "drawable");
        return resId;
    }

    /**
     * string名を基づき、string resource idを取得する.
     * @param resName resource name
     * @return string resource id
     */
    protected int getStringId(String resName) {
        int resId = this.getResourceId(resName, "string");
        return resId;
    }

    /**
     * resourceType名を基づき、resource idを取得する.
     * @param resName resource name
     * @param defType resourceType
     * @return resource id
     */
    private int getResourceId(String resName, String defType) {
        // Resolves the name against the application's package, so the resource must exist there
        // under exactly that name; callers should treat 0 as not found.
        Context appContext = this.getContext().getApplicationContext();
        int resId = appContext.getResources().getIdentifier(resName, defType, appContext.getPackageName());
        return resId;
    }

    /**
     * 戻るボタンが押す場合のコールバック.
     */
    public void onBackPressed() {
        // Children are handled first, then the manager holding this fragment, and only then the
        // activity.
        int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();

        // BackStackにFragmentがある場合
        if (backStackEntryCount > 0) {
            FragmentManager.BackStackEntry backEntry = getChildFragmentManager().getBackStackEntryAt(backStackEntryCount - 1);
            android.support.v4.app.Fragment fragment;

            // Unnamed entries fall back to the newest attached child; named entries are looked up
            // by tag, so the entry name must equal the child's tag.
            if (TextUtils.isEmpty(backEntry.getName())) {
                fragment = findTopChildFragment();
            } else {
                fragment = getChildFragmentManager().findFragmentByTag(backEntry.getName());
            }

            // A child of our type decides for itself; for example, a child with no stack of its
            // own finds this fragment's child stack non-empty and pops it.
            if (fragment != null && fragment instanceof Fragment) {
                ((Fragment) Fragment.class.cast(fragment)).onBackPressed();
            } else {
                // A child of another type, or no match at all, just pops the newest child entry.
                getChildFragmentManager().popBackStack();
            }
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            // No child entries remain, so the entry for this level is popped from the parent
            // manager.
            getFragmentManager().popBackStack();
        } else {
            // Nothing is left to pop at any level, so the press ends the activity.
            getActivity().finish();
        }
    }

    /**
     * 最後に追加された子Fragmentを取得する.
     * @return 子Fragment、無い場合はnull
     */
    private android.support.v4.app.Fragment findTopChildFragment() {
        List<android.support.v4.app.Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // The list is scanned from the end so the latest addition wins; null slots and
            // fragments no longer added are skipped, so [A, B removed, null] gives A.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                android.support.v4.app.Fragment child = fragments.get(i);
                if (child != null && child.isAdded()) {
                    return child;
                }
            }
        }
        return null;
    }
}
