package com.sydalor.momentdiary.utils.injection.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that Injection.injectActivity fills with findViewById(value). Without a value the
 * view id is the one named like the field (field dontShowMe → R.id.dontShowMe).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
    int value() default 0;
}
