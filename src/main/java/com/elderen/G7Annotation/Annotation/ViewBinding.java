/*
 * Kept at run time for reflection; the marked fields may be private, since binding calls
 * setAccessible on each one.
 */
package com.elderen.G7Annotation.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view that CCSupportNetworkActivity looks up by id and puts in the marked field once the
 * layout is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBinding
{
	int id();
}
