package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * The script's side in tests: runs what was posted to the engine's thread, then reads what the
 * engine stand-in was asked to evaluate.
 */
public final class EngineLog {

    public static List<String> evaluated() {
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /**
     * Waits for a script that another thread has the engine evaluate.
     */
    public static List<String> awaitEvaluated(String script) throws InterruptedException {
        for (int i = 0; i < 500 && !evaluated().contains(script); i++) {
            Thread.sleep(10);
        }
        return evaluated();
    }

    /**
     * A handler reads the app activity once, when its class loads, and singletons keep the
     * context they were made with; Robolectric keeps loaded classes from test to test, so a test
     * sets such a static as a fresh process would have it.
     */
    public static <T> T setStatic(Class<?> owner, String name, T value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
        return value;
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
