package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * The background of the diary list: its colour (key background) through the colour bars, and a
 * picture chosen with the image button. A chosen picture is stored under bgImage and turns on
 * enable_bgImage, the keys Preferences.getBgImageUri reads.
 */
public class BackSelectPrefDialog extends ColorSelectBasePrefDialog {

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final String KEY_BGIMAGE = "bgImage";
    private static final String KEY_ENABLE_BGIMAGE = "enable_bgImage";

    public static BackSelectPrefDialog newInstance(String key) {
        final BackSelectPrefDialog fragment = new BackSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        view.findViewById(R.id.backselect_image_button).setOnClickListener(clickedView -> pickImage());
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getBackgroundColor();
    }

    @Override
    protected void saveColor(int color) {
        Preferences.getInstance().setBackgroundColor(color);
    }

    private void pickImage() {
        Intent intent;
        // A document URI can keep its read permission after a restart; older systems only offer
        // GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                getActivity().getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // Not a document URI; it is then readable only while the grant lasts.
            }
        }
        getPreference().getSharedPreferences().edit().putString(KEY_BGIMAGE, uri.toString()).apply();
        // Through the checkbox, so the settings screen shows the change at once.
        CheckBoxPreference enableBgImage = (CheckBoxPreference) getPreference()
                .getPreferenceManager().findPreference(KEY_ENABLE_BGIMAGE);
        if (enableBgImage != null) {
            enableBgImage.setChecked(true);
        } else {
            getPreference().getSharedPreferences().edit().putBoolean(KEY_ENABLE_BGIMAGE, true).apply();
        }
        Toast.makeText(getActivity(), R.string.pref_toast_msg_background_image_set, Toast.LENGTH_SHORT).show();
    }
}
