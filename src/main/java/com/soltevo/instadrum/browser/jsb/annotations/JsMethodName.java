/*
 * Attaches one string to a method; runtime retention lets reflection read it through
 * getAnnotation.
 */
package com.soltevo.instadrum.browser.jsb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * js methodName
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JsMethodName {

    public String value();
}
