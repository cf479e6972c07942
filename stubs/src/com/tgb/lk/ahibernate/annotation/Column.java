/*
 * Stand-in for the AHibernate library (com.tgb.lk.ahibernate), which no package registry serves:
 * written from the app's callers. Names the column a field is stored in; only fields carrying it
 * (or @Id) are persisted.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();
}
