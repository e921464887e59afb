package com.soltevo.instadrum.browser.jsb.core;

import com.google.a.a.b;
import com.google.a.d.a_2;
import com.google.a.d.c;
import com.google.a.v;

import java.io.IOException;

/**
 * Carries JSON text as it is; toString returns it unchanged. Reading a RawJson through JsAdapter
 * always throws, so it suits outgoing values only.
 */
@b(a = RawJson.JsAdapter.class)
public class RawJson {

    public String json;

    public RawJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    static class JsAdapter extends v<RawJson> {

        @Override
        public void write(c out, RawJson value) throws IOException {
            out.d(value.json);
        }

        @Override
        public RawJson read(a_2 in) {
            throw new RuntimeException("unsupported for now!");
        }
    }
}
