/*
 * Annotation for types and methods, retained in class files, whose single member a lists
 * annotation classes and defaults to empty.
 */
package com.google.b.a;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface c {
  Class<? extends Annotation>[] a() default {};
}
