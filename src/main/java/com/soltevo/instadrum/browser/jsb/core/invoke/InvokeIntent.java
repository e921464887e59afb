/*
 * Describes one call into the page. The sequence number, page-side method name and argument list
 * are serialised under seq, method and args. The callback is transient, so Gson leaves it out and
 * it stays on the Java side. Setters return this so an intent can be built in one chained
 * expression.
 */
package com.soltevo.instadrum.browser.jsb.core.invoke;

import com.google.gson.annotations.SerializedName;
import com.soltevo.instadrum.browser.jsb.core.Jsonable;
import com.soltevo.instadrum.browser.jsb.interfaces.Callback;

import java.util.List;

public class InvokeIntent extends Jsonable {

    /**
     * Stays 0 unless setSeq is called.
     */
    @SerializedName("seq")
    private int seq;
    @SerializedName("method")
    private String method;
    @SerializedName("args")
    private List<?> args;

    private transient Callback callback;

    public InvokeIntent() {
    }

    public InvokeIntent setMethod(String method) {
        this.method = method;
        return this;
    }

    public InvokeIntent setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public InvokeIntent setArgs(List<?> args) {
        this.args = args;
        return this;
    }

    public InvokeIntent setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public Callback getCallback() {
        return callback;
    }
}
