package com.sydalor.momentdiary.thirdparty;

import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

/**
 * The carrier's membership pass. The backup screen holds one, but asks it nothing.
 */
@Singleton
public class SmartPassManager {
}
