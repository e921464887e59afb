// Stand-in for the Cocos2d-x engine's script exception listener.
package org.cocos2dx.lib;

public interface CocosExceptionLisener {
    void setCocosCallback(String name, String reason, String callstack);
}
