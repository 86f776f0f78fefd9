// Stand-in for the Mozc input engine's skin, which no registry serves: the colours and drawables
// the keyboard and the SDK's stamp screen are painted with. Built from the current custom theme.
package com.zenvovan.keyboard.sdk.mozc.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class Skin {
    public int customThemeTextColor = Color.BLACK;
    public int customThemeLineColor = Color.GRAY;

    public Drawable windowBackgroundDrawable = new ColorDrawable(0xFFE8E8E8);
    public Drawable symbolMajorCategoryBackgroundDrawable = new ColorDrawable(0xFFF4F4F4);

    public float symbolMajorButtonPaddingDimension = 4f;
    public float symbolMajorButtonRoundDimension = 8f;

    public int symbolPressedFunctionKeyTopColor = 0xFFB0B0B0;
    public int symbolPressedFunctionKeyBottomColor = 0xFFA0A0A0;
    public int symbolPressedFunctionKeyHighlightColor = 0xFFC0C0C0;
    public int symbolPressedFunctionKeyShadowColor = 0xFF808080;

    public int symbolReleasedFunctionKeyTopColor = 0xFFFFFFFF;
    public int symbolReleasedFunctionKeyBottomColor = 0xFFF0F0F0;
    public int symbolReleasedFunctionKeyHighlightColor = 0xFFFFFFFF;
    public int symbolReleasedFunctionKeyShadowColor = 0xFFB0B0B0;
}
