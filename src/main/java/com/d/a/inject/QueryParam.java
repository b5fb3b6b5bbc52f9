/*
 * Runtime field marker naming the data URI query parameter ViewInjector copies into the field; an
 * empty value means the field's own name.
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
public @interface QueryParam {
	String value() default "";
}
