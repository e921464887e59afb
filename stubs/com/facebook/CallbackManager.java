// Stand-in for the Facebook SDK's CallbackManager (and its Factory): hands an activity result to the
// handler registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
