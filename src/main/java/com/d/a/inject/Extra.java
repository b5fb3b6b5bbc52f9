/*
 * Runtime field marker naming the intent extra that ViewInjector copies into the field; an empty
 * value means the field's own name.
 */
package com.d.a.inject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Extra {
	String value() default "";
}
