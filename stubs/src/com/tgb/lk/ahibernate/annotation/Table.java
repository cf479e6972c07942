/*
 * Stand-in for the AHibernate library (com.tgb.lk.ahibernate), which no package registry serves:
 * written from the app's callers. Names the table an entity class is stored in.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
