// Stand-in for the Facebook SDK's CallbackManager (packed short name i, factory i.a_2): hands an
// activity result to the handler registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class i {
    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }

    public static final class a_2 {
        public static i a() {
            return new i();
        }
    }
}
