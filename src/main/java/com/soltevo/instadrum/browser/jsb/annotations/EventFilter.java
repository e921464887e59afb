/*
 * Class-level annotation, kept at runtime, that lists Filter entries, each pairing an event type
 * with a method name.
 */
package com.soltevo.instadrum.browser.jsb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义规则，筛选event
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface EventFilter {

    public Filter[] value();
}
