/*
 * Forwards activityDestory to the static ImobileSdkAd call of the same name.
 */
package com.sydalor.momentdiary.thirdparty;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

class ImobileImpl implements Imobile {
    @Override
    public void activityDestory() {
        ImobileSdkAd.activityDestory();
    }
}
