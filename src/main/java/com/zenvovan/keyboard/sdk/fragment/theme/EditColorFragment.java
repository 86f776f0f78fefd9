/*
 * Second step of theme creation: shows the cropped background with a keyboard preview over it and
 * lets the user pick a text color and a line color from two horizontal lists. Views are looked up
 * in onViewCreated, but the adapters and the preview drawable are built in onActivityCreated,
 * because the color lists come from the hosting CreateThemeActivity. The color listeners write
 * into previewDrawable, so they depend on it being created in that same method. The create button
 * sends the bitmap and both selected colors to KeyboardSDK.addCustomTheme; on success the theme is
 * made current and its id returned to the activity as its result.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity;
import com.zenvovan.keyboard.sdk.app.Fragment;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;

public class EditColorFragment extends Fragment {

    private RecyclerView textColorRecycler;

    private RecyclerView lineColorRecycler;

    private AppCompatImageView previewImage;

    private KeyboardPreviewDrawable previewDrawable;

    private ColorListAdapter textColorAdapter;

    private ColorListAdapter lineColorAdapter;

    private Bitmap bitmap;

    public static EditColorFragment newInstance(Bitmap bitmap) {
        EditColorFragment fragment = new EditColorFragment();
        // Kept in a field, read in onViewCreated and again in createTheme. In the arguments it
        // would go into the saved state, which can't carry a screen-sized picture; the retained
        // instance keeps it across a configuration change.
        fragment.bitmap = bitmap;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the base class's view when it supplies one, otherwise inflates this screen's
        // layout.
        return view == null ? inflater.inflate(R.layout.fragment_theme_edit_color, container, false) : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textColorRecycler = (RecyclerView) findViewById(R.id.text_color_recycler_view);
        textColorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        lineColorRecycler = (RecyclerView) findViewById(R.id.line_color_recycler_view);
        lineColorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.keyboard_background_image_view);
        // The cropped bitmap from newInstance is shown as the keyboard background behind the
        // preview.
        imageView.setImageBitmap(bitmap);
        previewImage = (AppCompatImageView) findViewById(R.id.keyboard_preview_image_view);
        AppCompatButton button = (AppCompatButton) findViewById(R.id.create_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTheme();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("色編集");
        // The cast requires this fragment to be hosted by CreateThemeActivity; any other host
        // throws ClassCastException here.
        CreateThemeActivity activity = (CreateThemeActivity) getActivity();
        textColorAdapter = new ColorListAdapter(activity.getTextColors());
        textColorAdapter.setColorChangeListener(new ColorListAdapter.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // previewDrawable is assigned further down in this method, so this relies on no
                // color change being reported while the method is still running.
                previewDrawable.setTextColor(color);
            }
        });
        textColorRecycler.setAdapter(textColorAdapter);
        lineColorAdapter = new ColorListAdapter(activity.getLineColors());
        lineColorAdapter.setColorChangeListener(new ColorListAdapter.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                previewDrawable.setLineColor(color);
            }
        });
        lineColorRecycler.setAdapter(lineColorAdapter);
        // The preview is always drawn with the twelve-key flick kana layout.
        Keyboard.KeyboardSpecification spec = Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA;
        // The preview starts from each adapter's current selection so it matches what the lists
        // show.
        previewDrawable = new KeyboardPreviewDrawable(getResources(), spec, textColorAdapter.getSelectedColor(), lineColorAdapter.getSelectedColor());
        previewImage.setImageDrawable(previewDrawable);
    }

    private void createTheme() {
        int textColor = textColorAdapter.getSelectedColor();
        int lineColor = lineColorAdapter.getSelectedColor();
        final KeyboardSDK keyboardSDK = KeyboardSDK.sharedInstance(getContext());
        // The dialog cannot be cancelled, so it blocks further taps until the callback dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "作成中…", false, false);
        keyboardSDK.addCustomTheme(bitmap, textColor, lineColor, new CreateThemeCallback() {
            @Override
            public void onComplete(boolean success, CustomTheme customTheme) {
                progressDialog.dismiss();
                // On failure only a toast is shown and the screen stays open, so the user can try
                // again.
                if (!success) {
                    Toast.makeText(getContext(), "作成に失敗しました", Toast.LENGTH_SHORT).show();
                } else {
                    // The new theme becomes the current one before the caller is told about it.
                    keyboardSDK.setCurrentCustomTheme(customTheme);
                    final Intent data = new Intent();
                    // The caller finds the new theme's id under the "custom_theme_id" extra.
                    data.putExtra("custom_theme_id", customTheme.getId());
                    getActivity().setResult(Activity.RESULT_OK, data);
                    // Finishing the activity ends the whole creation flow, including the crop step
                    // below it on the back stack.
                    getActivity().finish();
                }
            }
        });
    }
}
