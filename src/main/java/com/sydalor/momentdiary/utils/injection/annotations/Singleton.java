package com.sydalor.momentdiary.utils.injection.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: Injection creates one instance and hands it out every time. With selfManaged the
 * class keeps its own instance, and Injection takes it from the static getInstance().
 * On a @Bean method: the method runs once and its result is reused.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Singleton {
    boolean selfManaged() default false;
}
