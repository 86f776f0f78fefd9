/*
 * Wraps the ad SDK's per-activity teardown call behind an interface.
 */
package com.sydalor.momentdiary.thirdparty;

import com.sydalor.momentdiary.utils.injection.annotations.DefaultImplementation;

@DefaultImplementation
public interface Imobile {
    void activityDestory();
}
