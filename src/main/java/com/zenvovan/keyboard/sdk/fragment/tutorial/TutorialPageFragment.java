/*
 * Builds one page of the setup tutorial from a TutorialPage value passed in its arguments,
 * inflating that page's layout and wiring its button. Each button calls one method of the parent
 * TutorialFragment, and the first three pages move on through nextPage when the answer comes back,
 * whatever that answer is. Optional images and button texts are looked up by resource name; when a
 * name isn't found, the layout keeps its own defaults. The input style page also lets the user
 * browse three keyboard layouts and writes the choice to the default shared preferences before
 * advancing.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.fragment.settings.KeyboardLayoutPagerAdapter;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;

public class TutorialPageFragment extends Fragment {

    /**
     * Stores the page enum as a Serializable under "arg_page"; onCreate reads it back from there,
     * so pages must be created through this method for page to be set.
     */
    static TutorialPageFragment newInstance(final TutorialPage page) {
        final TutorialPageFragment fragment = new TutorialPageFragment();
        final Bundle args = new Bundle();
        args.putSerializable("arg_page", page);
        fragment.setArguments(args);
        return fragment;
    }

    private TutorialPage page;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails if the arguments hold anything other than a TutorialPage under this key.
        page = (TutorialPage) getArguments().getSerializable("arg_page");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from the page value, so this depends on onCreate having already set
        // page.
        return v == null ? inflater.inflate(page.getLayoutId(), container, false) : v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each enum value gets its own setup; the default case leaves the inflated layout unwired.
        switch (page) {
        case ONE:
            setUpPermissionPage();
            break;
        case TWO:
            setUpEnabledPage();
            break;
        case THREE:
            setUpSelectedPage();
            break;
        case FOUR:
            setUpInputStylePage();
            break;
        case FIVE:
            setUpFinishPage();
            break;
        default:
            break;
        }
    }

    private void setUpPermissionPage() {
        final AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        // A zero id counts as no such resource and leaves the layout's own image in place; the
        // same zero check guards every name lookup below.
        final int imageResId = getDrawableId("keyboard_sdk_request_permissions_image");
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }

        final AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        final int nextButtonTextResId = getStringId("keyboard_sdk_request_permission_button_text");
        if (nextButtonTextResId != 0) {
            nextButton.setText(nextButtonTextResId);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Advances after the answer arrives, whether or not access was granted.
                getTutorialFragment().ensurePermission(new ResultCallback() {
                    @Override
                    public void onResult(final boolean succeed) {
                        getTutorialFragment().nextPage();
                    }
                });
            }
        });
    }

    private void setUpEnabledPage() {
        final AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        final int imageResId = getDrawableId("keyboard_sdk_request_enabled_image");
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }

        final AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        final int nextButtonTextResId = getStringId("keyboard_sdk_request_enabled_button_text");
        if (nextButtonTextResId != 0) {
            nextButton.setText(nextButtonTextResId);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Advances once the enable flow reports back, regardless of the outcome.
                getTutorialFragment().ensureKeyboardEnabled(new ResultCallback() {
                    @Override
                    public void onResult(final boolean succeed) {
                        getTutorialFragment().nextPage();
                    }
                });
            }
        });
    }

    private void setUpSelectedPage() {
        final AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        final int imageResId = getDrawableId("keyboard_sdk_request_selected_image");
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }

        final AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        final int nextButtonTextResId = getStringId("keyboard_sdk_request_selected_button_text");
        if (nextButtonTextResId != 0) {
            nextButton.setText(nextButtonTextResId);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the keyboard is not yet selected, the answer comes from
                // KeyboardUtil.requestSelected; the page moves on either way.
                getTutorialFragment().ensureKeyboardSelected(new ResultCallback() {
                    @Override
                    public void onResult(final boolean succeed) {
                        getTutorialFragment().nextPage();
                    }
                });
            }
        });
    }

    private void setUpInputStylePage() {
        final AppCompatTextView descriptionTextView =
                (AppCompatTextView) findViewById(R.id.input_style_desc_text_view);
        // Makes links inside the HTML descriptions tappable.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final ViewPager pager = (ViewPager) findViewById(R.id.input_style_view_pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {
                super.onPageScrollStateChanged(state);

                // Refreshes the text only once scrolling settles, not on every intermediate page
                // change.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateDescription(pager.getCurrentItem());
                }
            }

            // Maps positions 0, 1 and 2 to the 12-key, QWERTY and godan descriptions; any other
            // position returns early and leaves the current text in place.
            private void updateDescription(final int pos) {
                final String resultHtml;
                switch (pos) {
                case 0:
                    resultHtml = getString(R.string.pref_keyboard_layout_description_12keys);
                    break;
                case 1:
                    resultHtml = getString(R.string.pref_keyboard_layout_description_qwerty);
                    break;
                case 2:
                    resultHtml = getString(R.string.pref_keyboard_layout_description_godan);
                    break;
                default:
                    return;
                }
                final Spanned result;
                // The fromHtml overload that takes flags exists only from API 24, so older devices
                // use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(resultHtml, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    result = Html.fromHtml(resultHtml);
                }
                descriptionTextView.setText(result);
            }
        });
        // The arrow handlers and the save step below treat this adapter's items as positions 0 to
        // 2.
        pager.setAdapter(new KeyboardLayoutPagerAdapter(getContext()));

        // The side views act as arrows, clamped at item 0 here and at item 2 on the right; for
        // example, at item 2 a right tap does nothing.
        findViewById(R.id.input_style_left_side_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                }
            }
        });
        findViewById(R.id.input_style_right_side_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (pager.getCurrentItem() < 2) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });

        // The checkbox state is read only when the next button saves the preferences.
        final AppCompatCheckBox englishQwertyCheckBox = (AppCompatCheckBox) findViewById(R.id.is_english_qwerty_checkbox);
        // Tapping anywhere in the surrounding row toggles the checkbox.
        findViewById(R.id.english_qwerty_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                englishQwertyCheckBox.setChecked(!englishQwertyCheckBox.isChecked());
            }
        });

        final AppCompatButton nextButton = (AppCompatButton) findViewById(R.id.next_button);
        final int nextButtonTextResId = getStringId("keyboard_sdk_first_keyboard_setting_button_text");
        if (nextButtonTextResId != 0) {
            nextButton.setText(nextButtonTextResId);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ClientSidePreference.KeyboardLayout keyboardLayout;
                // Uses the same 0 to 2 order as updateDescription; an unexpected position returns
                // without saving or advancing.
                switch (pager.getCurrentItem()) {
                case 0:
                    keyboardLayout = ClientSidePreference.KeyboardLayout.TWELVE_KEYS;
                    break;
                case 1:
                    keyboardLayout = ClientSidePreference.KeyboardLayout.QWERTY;
                    break;
                case 2:
                    keyboardLayout = ClientSidePreference.KeyboardLayout.GODAN;
                    break;
                default:
                    return;
                }

                // Saves the layout by its enum name, a fixed input style and the checkbox state;
                // apply updates the in-memory values at once and writes to disk asynchronously, so
                // nextPage does not wait on the write.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putString("pref_portrait_keyboard_layout_key", keyboardLayout.name())
                        .putString("pref_portrait_input_style_key", "TOGGLE_FLICK")
                        .putBoolean("pref_portrait_qwerty_layout_for_alphabet_key", englishQwertyCheckBox.isChecked())
                        .apply();

                getTutorialFragment().nextPage();
            }
        });
    }

    private void setUpFinishPage() {
        final AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.image_view);
        final int imageResId = getDrawableId("keyboard_sdk_finish_tutorial_image");
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }

        final AppCompatButton finishButton = (AppCompatButton) findViewById(R.id.next_button);
        final int finishButtonTextResId = getStringId("keyboard_sdk_finish_tutorial_button_text");
        if (finishButtonTextResId != 0) {
            finishButton.setText(finishButtonTextResId);
        }
        // The last page ends the tutorial directly with RESULT_OK rather than going through
        // nextPage.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getTutorialFragment().finishWithResult(Activity.RESULT_OK);
            }
        });
    }

    /**
     * The cast holds because TutorialFragment builds its pager adapter on its child fragment
     * manager, which makes each page its child.
     */
    private TutorialFragment getTutorialFragment() {
        return (TutorialFragment) getParentFragment();
    }
}
