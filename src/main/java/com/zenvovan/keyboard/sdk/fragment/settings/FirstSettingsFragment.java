/*
 * Runs a first-run setup page where the user picks a portrait keyboard layout by paging through a
 * three-page ViewPager, then saves that choice. onViewCreated wires everything. When the pager
 * settles, the idle callback shows the HTML description for the current page, and two side views
 * step the pager one page at a time. A row toggles the alphabet-QWERTY checkbox, and the next
 * button maps the pager position to a KeyboardLayout, writes it to the default shared preferences
 * along with a fixed input style and the checkbox value, and finishes the host activity with
 * RESULT_OK. The pager's current item is the one piece of state that the description, the
 * navigation and the saved layout all read.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;

public class FirstSettingsFragment extends Fragment {
    /**
     * Attaches an empty argument bundle, so getArguments() is non-null for this fragment even
     * though this class reads no argument.
     */
    public static FirstSettingsFragment newInstance() {
        FirstSettingsFragment fragment = new FirstSettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the base class takes precedence. Only when it returns null is the
        // tutorial page inflated here, with attachToRoot false because the fragment machinery adds
        // the view to the container itself.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            return view;
        }

        return inflater.inflate(
                R.layout.fragment_tutorial_page_04,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppCompatTextView descriptionView = (AppCompatTextView) findViewById(R.id.input_style_desc_text_view);
        // Without LinkMovementMethod, links in the HTML description set below would be drawn but
        // would not respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        final ViewPager viewPager = (ViewPager) findViewById(R.id.input_style_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // Acting only at SCROLL_STATE_IDLE sets the description once per settled page
                // instead of on every scroll frame, so this listener sets no text until the pager
                // first comes to rest after a scroll.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    showDescription(viewPager.getCurrentItem());
                }
            }

            private void showDescription(int position) {
                String str;
                // Positions 0, 1 and 2 follow the same order as the next button's switch (12 keys,
                // QWERTY, Godan). Any other position returns early and leaves the current text as
                // it is.
                switch (position) {
                    case 0:
                        str = getString(R.string.pref_keyboard_layout_description_12keys);
                        break;
                    case 1:
                        str = getString(R.string.pref_keyboard_layout_description_qwerty);
                        break;
                    case 2:
                        str = getString(R.string.pref_keyboard_layout_description_godan);
                        break;
                    default:
                        return;
                }

                Spanned text;
                // From API 24 (N) the overload with flags is used, and FROM_HTML_MODE_LEGACY keeps
                // the older parsing behavior. Earlier versions only have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    //noinspection deprecation
                    text = Html.fromHtml(str);
                }

                descriptionView.setText(text);
            }
        });
        viewPager.setAdapter(new KeyboardLayoutPagerAdapter(getContext()));

        findViewById(R.id.input_style_left_side_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping is clamped to indices 0..2. The left view does nothing on page 0 and
                // the right view stops at index 2, the last of the three layouts, so each click
                // moves at most one page, with smooth scrolling.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            }
        });
        findViewById(R.id.input_style_right_side_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < 2) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });

        final AppCompatCheckBox box = (AppCompatCheckBox) findViewById(R.id.is_english_qwerty_checkbox);
        findViewById(R.id.english_qwerty_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row flips the checkbox, so a tap anywhere on the row counts. The
                // checkbox state is read only when the next button is pressed.
                box.setChecked(!box.isChecked());
            }
        });

        final AppCompatButton button = (AppCompatButton) findViewById(R.id.next_button);
        // The button text can be overridden by a string resource looked up by name. A zero id
        // means no such resource, and the layout's own text stays.
        int resourceId = getStringId("keyboard_sdk_first_keyboard_setting_button_text");
        if (resourceId != 0) {
            button.setText(resourceId);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClientSidePreference.KeyboardLayout layout;
                int position = viewPager.getCurrentItem();
                switch (position) {
                    case 0:
                        layout = ClientSidePreference.KeyboardLayout.TWELVE_KEYS;
                        break;
                    case 1:
                        layout = ClientSidePreference.KeyboardLayout.QWERTY;
                        break;
                    case 2:
                        layout = ClientSidePreference.KeyboardLayout.GODAN;
                        break;
                    default:
                        return;
                }

                // For example, on page 1 with the box checked this stores QWERTY as the portrait
                // layout, TOGGLE_FLICK as the input style and true for the alphabet QWERTY flag.
                // apply() updates the in-memory values at once and writes to disk in the
                // background, so finishing right after does not lose them.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putString("pref_portrait_keyboard_layout_key", layout.name())
                        .putString("pref_portrait_input_style_key", "TOGGLE_FLICK")
                        .putBoolean("pref_portrait_qwerty_layout_for_alphabet_key", box.isChecked())
                        .apply();
                // The result is set before finish() so that the launching activity receives
                // RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("初期設定");
    }
}
