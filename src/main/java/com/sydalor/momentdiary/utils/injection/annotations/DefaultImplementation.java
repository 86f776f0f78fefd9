package com.sydalor.momentdiary.utils.injection.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface that Injection can build without a @Bean method. The implementation is value,
 * or, when value is left out, the class named like the interface plus "Impl" in the same package.
 * A @Bean method of a registered config that returns the interface takes precedence.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DefaultImplementation {
    Class<?> value() default Void.class;
}
