// Stand-in for the Mozc input engine's client-side preferences, which no registry serves: the
// keyboard layouts and the preference keys the stand-in keyboard reads.
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.SharedPreferences;

import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;

public class ClientSidePreference {
    public static final String PREF_KEYBOARD_LAYOUT_KEY = "pref_portrait_keyboard_layout_key";
    public static final String PREF_QWERTY_LAYOUT_FOR_ALPHABET_KEY = "pref_portrait_qwerty_layout_for_alphabet_key";
    public static final String PREF_HAPTIC_FEEDBACK_KEY = "pref_haptic_feedback_key";
    public static final String PREF_SOUND_FEEDBACK_KEY = "pref_sound_feedback_key";
    public static final String PREF_TOGGLE_TIMEOUT_KEY = "pref_toggle_timeout_key";

    /** The name() is what the preferences store. */
    public enum KeyboardLayout {
        TWELVE_KEYS(Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA),
        QWERTY(Keyboard.KeyboardSpecification.QWERTY_ALPHABET),
        GODAN(Keyboard.KeyboardSpecification.GODAN_KANA);

        private final Keyboard.KeyboardSpecification specification;

        KeyboardLayout(Keyboard.KeyboardSpecification specification) {
            this.specification = specification;
        }

        public Keyboard.KeyboardSpecification getSpecification() {
            return specification;
        }
    }

    private ClientSidePreference() {}

    /**
     * The stored layout; TWELVE_KEYS when none or an unknown one is stored.
     */
    public static KeyboardLayout getKeyboardLayout(SharedPreferences preferences) {
        String name = preferences.getString(PREF_KEYBOARD_LAYOUT_KEY, KeyboardLayout.TWELVE_KEYS.name());
        for (KeyboardLayout layout : KeyboardLayout.values()) {
            if (layout.name().equals(name)) {
                return layout;
            }
        }
        return KeyboardLayout.TWELVE_KEYS;
    }

    /**
     * The layout the mode key switches to: QWERTY when chosen, else the twelve-key alphabet.
     */
    public static Keyboard.KeyboardSpecification getAlphabetSpecification(SharedPreferences preferences) {
        return preferences.getBoolean(PREF_QWERTY_LAYOUT_FOR_ALPHABET_KEY, false)
                ? Keyboard.KeyboardSpecification.QWERTY_ALPHABET
                : Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_ALPHABET;
    }
}
