/*
 * Maps the type field of page messages to one of three kinds, each keeping the exact wire string
 * it must match.
 */
package com.soltevo.instadrum.browser.jsb.core.callback;

import java.security.InvalidParameterException;

public enum EventType {

    ERROR("error"),
    EVENT("event"),
    SYNC("sync");

    public String name;

    EventType(String name) {
        this.name = name;
    }

    public static EventType of(String typeName) {
        for (EventType type : EventType.values()) {
            if (type.name.equals(typeName)) {
                return type;
            }
        }
        // Matching is case-sensitive; any other string, including null, throws instead of
        // returning null.
        throw new InvalidParameterException("unsupport typeName:" + typeName);
    }

}
