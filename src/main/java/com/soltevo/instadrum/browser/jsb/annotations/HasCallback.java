/*
 * Method annotation, kept at runtime, that records a class as the callback type of the marked
 * method for reflection to read.
 */
package com.soltevo.instadrum.browser.jsb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记方法的call back类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface HasCallback{

    public Class<?> value();
}
