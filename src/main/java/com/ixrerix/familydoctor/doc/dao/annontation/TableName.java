/*
 * Marks a class with the name of the table it maps to, kept at run time so reflection can read it.
 */
package com.ixrerix.familydoctor.doc.dao.annontation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @包名 com.ixrerix.familydoctor.doc.dao.annontation
 * 
 * @文件名 TableName.java
 * 
 * @功能 作用于类, @TableName("Student") 表示该表的名字
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface TableName {
    // Required, since no default is given.
    String value();
}
