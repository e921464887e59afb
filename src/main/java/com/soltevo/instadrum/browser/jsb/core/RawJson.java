/*
 * Wraps a string that is already JSON so Gson writes it into the output verbatim, as a nested
 * value rather than a quoted string; reading one back is not supported and throws.
 */
package com.soltevo.instadrum.browser.jsb.core;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(RawJson.JsAdapter.class)
public class RawJson {

    public String json;

    public RawJson(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    static class JsAdapter extends TypeAdapter<RawJson> {

        @Override
        public void write(JsonWriter out, RawJson value) throws IOException {
            // jsonValue inserts the text unchanged, so json must itself be valid JSON; e.g.
            // {"x":1} is emitted as an object.
            out.jsonValue(value.json);
        }

        @Override
        public RawJson read(JsonReader in) {
            throw new RuntimeException("unsupported for now!");
        }
    }
}
