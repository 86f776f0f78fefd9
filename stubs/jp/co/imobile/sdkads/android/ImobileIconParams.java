// Stand-in for the i-mobile ad SDK, which no registry serves: how icon ads would be drawn.
package jp.co.imobile.sdkads.android;

public class ImobileIconParams {
    private int iconNumber;
    private String iconTitleFontColor;
    private boolean iconTitleShadowEnable;

    public void setIconNumber(int iconNumber) {
        this.iconNumber = iconNumber;
    }

    public void setIconTitleFontColor(String iconTitleFontColor) {
        this.iconTitleFontColor = iconTitleFontColor;
    }

    public void setIconTitleShadowEnable(boolean iconTitleShadowEnable) {
        this.iconTitleShadowEnable = iconTitleShadowEnable;
    }
}
