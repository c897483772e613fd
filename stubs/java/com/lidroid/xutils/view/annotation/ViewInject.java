/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves:
 * the view-injection annotation that ViewUtils.inject reads.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
