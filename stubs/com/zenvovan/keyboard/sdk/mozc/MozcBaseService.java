// Stand-in for the Mozc input engine's input method service, which no registry serves. Its keys
// commit what is typed (no kana-kanji conversion). It hosts the SDK's parts as the engine did:
// the current custom theme, the ad strip, the stamp screen and the dialogs of the SDK service.
package com.zenvovan.keyboard.sdk.mozc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.Toast;

import com.norbemex.sdk.AdView;
import com.norbemex.sdk.AdViewListener;
import com.zenvovan.keyboard.sdk.KeyboardBaseService;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.callback.LoadImageCallback;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampView;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class MozcBaseService extends InputMethodService {

    /** Each group cycles: a voiced, semi-voiced or small form, then back. */
    private static final String[] MODIFIER_GROUPS = {
            "あぁ", "いぃ", "うぅゔ", "えぇ", "おぉ", "かが", "きぎ", "くぐ", "けげ", "こご",
            "さざ", "しじ", "すず", "せぜ", "そぞ", "ただ", "ちぢ", "つっづ", "てで", "とど",
            "はばぱ", "ひびぴ", "ふぶぷ", "へべぺ", "ほぼぽ", "やゃ", "ゆゅ", "よょ", "わゎ"};

    private SharedPreferences preferences;
    private MozcView inputView;
    private KeyboardView keyboardView;
    private ImageView backgroundImageView;
    private AdView adView;
    private Skin skin = new Skin();
    private boolean alphabetMode;
    private final StringBuilder typedWord = new StringBuilder();
    private DatabaseManager.OnChangeThemeListener themeListener;

    /**
     * The activity the "launch app" dialog opens.
     */
    protected abstract Class<? extends Activity> getLaunchActivity();

    /**
     * Lets the app style the ad strip once the input view is built.
     */
    protected void setupAdView(AdView adView) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public View onCreateInputView() {
        // The stamp screen's tabs need an AppCompat theme, which an input method's own theme is not.
        inputView = (MozcView) LayoutInflater.from(new ContextThemeWrapper(this, R.style.KeyboardSdkTheme))
                .inflate(R.layout.input_view, null);
        backgroundImageView = (ImageView) inputView.findViewById(R.id.input_view_background_image_view);
        keyboardView = (KeyboardView) inputView.findViewById(R.id.input_view_keyboard_view);
        keyboardView.setOnKeyListener(new KeyboardView.OnKeyListener() {
            @Override
            public void onText(String text, boolean replacePrevious) {
                typeText(text, replacePrevious);
            }

            @Override
            public void onFunctionKey(String key) {
                pressFunctionKey(key);
            }
        });
        updateKeyboard();

        adView = (AdView) inputView.findViewById(R.id.input_view_ad_view);
        setupAdView(adView);
        adView.setAdViewListener(new AdViewListener() {
            @Override
            public void onAdLoaded(String keyword, String text) {
                // Every ad shown counts one lottery draw for the logged-in user.
                DatabaseManager.sharedInstance(MozcBaseService.this).incrementLotteryCount(text);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
                requestHideSelf(0);
            }

            @Override
            public void onAdViewHeightChanged(int height) {
            }

            @Override
            public void onClickSuggestWord(String word) {
                InputConnection connection = getCurrentInputConnection();
                if (connection != null) {
                    adView.searchWithSuggestWord(connection, word);
                }
            }
        });
        KeyboardSDK.sharedInstance(this).setupInService();

        DatabaseManager databaseManager = DatabaseManager.sharedInstance(this);
        if (themeListener != null) {
            databaseManager.removeOnChangeThemeListener(themeListener);
        }
        themeListener = new DatabaseManager.OnChangeThemeListener() {
            @Override
            public void onChangeTheme(CustomTheme customTheme) {
                applyTheme(customTheme);
            }
        };
        databaseManager.addOnChangeThemeListener(themeListener);
        applyTheme(databaseManager.getCurrentCustomTheme());
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        typedWord.setLength(0);
        if (!restarting) {
            alphabetMode = false;
        }
        updateKeyboard();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (adView != null) {
            adView.onAdViewShown(this);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        if (adView != null) {
            adView.onAdViewHide();
        }
    }

    @Override
    public void onDestroy() {
        if (themeListener != null) {
            DatabaseManager.sharedInstance(this).removeOnChangeThemeListener(themeListener);
            themeListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // While the stamp screen is open it decides which part of the window takes touches.
        StampView stampView = inputView == null ? null : (StampView) inputView.findViewById(R.id.stamp_view);
        if (stampView != null && stampView.isShowing() && getWindow() != null) {
            stampView.setInsets(outInsets, getWindow().getWindow());
        }
    }

    /**
     * Ends any pending input, then runs the action.
     */
    public void submitCurrentInput(Runnable runnable) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.finishComposingText();
        }
        submitTypedWord();
        if (runnable != null) {
            runnable.run();
        }
    }

    public void showTextDialog(String text) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        showDialog(dialog, text);
    }

    public void showLaunchAppDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.keyboard_launch_app_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchApp();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        showDialog(dialog, null);
    }

    private void launchApp() {
        requestHideSelf(0);
        Intent intent = new Intent(this, getLaunchActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A dialog from an input method needs the keyboard window's token. Without a shown keyboard,
     * a text is shown as a toast instead.
     */
    private void showDialog(Dialog dialog, String fallbackText) {
        if (inputView == null || inputView.getWindowToken() == null) {
            if (fallbackText != null) {
                Toast.makeText(getApplicationContext(), fallbackText, Toast.LENGTH_LONG).show();
            }
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    private void updateKeyboard() {
        if (keyboardView == null) {
            return;
        }
        Keyboard.KeyboardSpecification specification = alphabetMode
                ? ClientSidePreference.getAlphabetSpecification(preferences)
                : ClientSidePreference.getKeyboardLayout(preferences).getSpecification();
        if (keyboardView.getKeyboard() != specification) {
            keyboardView.setKeyboard(specification);
        }
        keyboardView.setHapticFeedback(preferences.getBoolean(ClientSidePreference.PREF_HAPTIC_FEEDBACK_KEY, false));
        keyboardView.setToggleMillis(preferences.getInt(ClientSidePreference.PREF_TOGGLE_TIMEOUT_KEY, 800));
    }

    void typeText(String text, boolean replacePrevious) {
        InputConnection connection = getCurrentInputConnection();
        if (connection == null) {
            return;
        }
        playClick();
        if (replacePrevious) {
            connection.deleteSurroundingText(1, 0);
            if (typedWord.length() > 0) {
                typedWord.setLength(typedWord.length() - 1);
            }
        }
        connection.commitText(text, 1);
        typedWord.append(text);
    }

    void pressFunctionKey(String key) {
        InputConnection connection = getCurrentInputConnection();
        playClick();
        if (Keyboard.MODE.equals(key)) {
            alphabetMode = !alphabetMode;
            updateKeyboard();
        } else if (Keyboard.STAMP.equals(key)) {
            if (this instanceof KeyboardBaseService) {
                ((KeyboardBaseService) this).showStampView();
            }
        } else if (connection == null) {
            return;
        } else if (Keyboard.DELETE.equals(key)) {
            // A selection is deleted whole; an editor that shows no text gets the delete key.
            if (!TextUtils.isEmpty(connection.getSelectedText(0))) {
                connection.commitText("", 1);
            } else if (!TextUtils.isEmpty(connection.getTextBeforeCursor(1, 0))) {
                connection.deleteSurroundingText(1, 0);
            } else {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
            if (typedWord.length() > 0) {
                typedWord.setLength(typedWord.length() - 1);
            }
        } else if (Keyboard.SPACE.equals(key)) {
            submitTypedWord();
            connection.commitText(" ", 1);
        } else if (Keyboard.ENTER.equals(key)) {
            submitTypedWord();
            if (!sendDefaultEditorAction(true)) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
            }
        } else if (Keyboard.MODIFIER.equals(key)) {
            CharSequence before = connection.getTextBeforeCursor(1, 0);
            String modified = TextUtils.isEmpty(before) ? null : modify(before.charAt(0));
            if (modified != null) {
                connection.deleteSurroundingText(1, 0);
                connection.commitText(modified, 1);
                if (typedWord.length() > 0) {
                    typedWord.setCharAt(typedWord.length() - 1, modified.charAt(0));
                }
            }
        }
    }

    /**
     * The next form of the character in its group, or null when it has none.
     */
    static String modify(char c) {
        for (String group : MODIFIER_GROUPS) {
            int index = group.indexOf(c);
            if (index >= 0) {
                return String.valueOf(group.charAt((index + 1) % group.length()));
            }
        }
        return null;
    }

    /**
     * A word ends with a space, an enter or leaving the keyboard: the ad strip gets it and the
     * history keeps it.
     */
    private void submitTypedWord() {
        String word = typedWord.toString().trim();
        typedWord.setLength(0);
        if (word.isEmpty()) {
            return;
        }
        if (adView != null) {
            adView.commitWord(word);
        }
        SharedPreferences history = getSharedPreferences(SessionExecutor.HISTORY_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> words = new HashSet<>(history.getStringSet("history", new HashSet<String>()));
        words.add(word);
        history.edit().putStringSet("history", words).apply();
    }

    private void playClick() {
        if (preferences.getBoolean(ClientSidePreference.PREF_SOUND_FEEDBACK_KEY, false)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
            }
        }
    }

    /**
     * No theme gives the plain grey keyboard. A theme's image loads in the background.
     */
    private void applyTheme(CustomTheme customTheme) {
        if (keyboardView == null) {
            return;
        }
        skin = new Skin();
        if (customTheme == null || customTheme.getType() == null) {
            backgroundImageView.setImageDrawable(null);
            keyboardView.setColors(skin.customThemeTextColor, skin.customThemeLineColor);
            applySkin();
            return;
        }
        skin.customThemeTextColor = customTheme.getTextColor();
        skin.customThemeLineColor = customTheme.getLineColor();
        keyboardView.setColors(customTheme.getTextColor(), customTheme.getLineColor());
        CustomThemeUtil.sharedInstance(this).loadImage(customTheme, new LoadImageCallback() {
            @Override
            public void onLoadImage(boolean success, Bitmap bitmap) {
                if (success && bitmap != null) {
                    backgroundImageView.setImageBitmap(bitmap);
                    skin.windowBackgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                    skin.symbolMajorCategoryBackgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
                }
                applySkin();
            }
        });
    }

    private void applySkin() {
        StampView stampView = (StampView) inputView.findViewById(R.id.stamp_view);
        if (stampView != null) {
            stampView.setSkin(skin);
        }
    }
}
