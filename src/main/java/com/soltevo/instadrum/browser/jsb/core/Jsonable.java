/*
 * Gives subclasses a compact JSON form for sending and a pretty-printed form for logging, both
 * produced through JsonUtils.
 */
package com.soltevo.instadrum.browser.jsb.core;

import com.soltevo.instadrum.browser.JsonUtils;

public abstract class Jsonable {

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        return JsonUtils.toPrettyJson(this);
    }
}
