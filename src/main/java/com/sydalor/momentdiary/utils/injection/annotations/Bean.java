package com.sydalor.momentdiary.utils.injection.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a factory method of a class registered with Injection.addObjectConfig. The method's return
 * type is the bean type; its name (or value, when given) is the bean name for getNamedBean.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bean {
    String value() default "";
}
