/*
 * Single-method consumer for a value sent back from the page.
 */
package com.soltevo.instadrum.browser.jsb.interfaces;

@FunctionalInterface
public interface Callback<T> {

    void accept(T t);

}
