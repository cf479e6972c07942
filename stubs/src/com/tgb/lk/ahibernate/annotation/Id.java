/*
 * Stand-in for the AHibernate library (com.tgb.lk.ahibernate), which no package registry serves:
 * written from the app's callers. Marks the primary key field of an entity; an int or long key is
 * an INTEGER PRIMARY KEY AUTOINCREMENT column.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
