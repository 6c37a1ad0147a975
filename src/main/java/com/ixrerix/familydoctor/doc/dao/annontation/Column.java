/*
 * Marks a field with the table column it maps to, kept at run time so reflection can read it.
 */
package com.ixrerix.familydoctor.doc.dao.annontation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @包名 com.ixrerix.familydoctor.doc.dao.annontation
 * 
 * @文件名 Column.java
 * 
 * @功能 作用于类属性, @Column("column_name") 用于指定表中对应的字段名
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
    // Required, since no default is given.
    String value();
}
