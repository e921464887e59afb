package org.cocos2dx.javascript;

/**
 * A script error reported by the engine, sent to crash reporting.
 */
public class CocosException extends RuntimeException {
    public CocosException(String message) {
        super(message);
    }
}
