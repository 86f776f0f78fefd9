/*
 * Factory methods, marked @Bean and @Singleton for the app's injection setup, that build
 * FlurryImpl and ImobileImpl. Each direct call creates a new object.
 */
package com.sydalor.momentdiary.thirdparty;

import com.sydalor.momentdiary.utils.injection.annotations.Bean;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

public class ThirdPartyObjectConfig {

    @Bean @Singleton
    Flurry flurry() {
        return new FlurryImpl();
    }

    @Bean @Singleton
    Imobile imobile() {
        return new ImobileImpl();
    }
}
