package com.ixrerix.familydoctor.doc.dao.annontation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @包名 com.ixrerix.familydoctor.doc.dao.annontation
 * 
 * @文件名 ID.java
 * 
 * @功能 作用于类属性, @ID(autoincrement = true) 用于指定表中对应的ID字段, 并指定是否自增
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ID {
    // This has no default, so every @ID must state whether its column autoincrements.
    boolean autoincrement();
}
