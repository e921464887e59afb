/*
 * Its empty target list means it can only appear as an element inside another annotation, such as
 * EventFilter's value.
 */
package com.soltevo.instadrum.browser.jsb.annotations;

import com.soltevo.instadrum.browser.jsb.core.callback.EventType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Filter {

    public EventType type();

    public String method();
}
