/*
 * Kept at run time so the base activity can read it by reflection. Because of @Inherited, a
 * subclass without its own annotation, such as HistoryTwoBarChartActivity, gets its parent's
 * layout.
 */
package com.elderen.G7Annotation.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout that CCSupportNetworkActivity sets for the marked screen (and its subclasses) before
 * onContinueCreate.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView
{
	int id();
}
