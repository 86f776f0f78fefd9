package com.sydalor.momentdiary.utils.injection.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method, taking () or (View), that Injection.injectActivity sets as the click handler of
 * the view value. Without a value the view id comes from the method name without "on" and "Click"
 * (onContractBtnClick → R.id.contractBtn). A required view missing from the layout is an error; a
 * view that is not required is then skipped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value() default 0;

    boolean required() default true;
}
