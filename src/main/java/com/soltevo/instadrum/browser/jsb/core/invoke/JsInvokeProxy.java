package com.soltevo.instadrum.browser.jsb.core.invoke;

import android.util.Log;

import com.soltevo.instadrum.browser.JsonUtils;
import com.soltevo.instadrum.browser.jsb.annotations.HasCallback;
import com.soltevo.instadrum.browser.jsb.annotations.JsMethodName;
import com.soltevo.instadrum.browser.jsb.interfaces.Callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Always returns null, so a JsInvoke method with a primitive return type would throw
 * NullPointerException.
 */
public class JsInvokeProxy implements InvocationHandler {

    private static final String TAG = "JsInvokeProxy";
    private final INativeInvoke nativeInvoke;

    private JsInvokeProxy(INativeInvoke nativeInvoke) {
        this.nativeInvoke = nativeInvoke;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String methodName = getMethodName(method);
        Log.d(TAG, "invoke: "+ methodName + " args:"+ Arrays.toString(args));
        List<?> arg = null;
        // args is null for no-argument methods, and the intent's args then stays null. The copy is
        // a mutable list so the callback can be removed from it.
        if (args != null) {
            arg = new ArrayList<>(Arrays.asList(args));
        }
        Type callbackType =  getCallbackResultType(method);
        Callback cb = null;
        // A result wrapper is built only for methods annotated with @HasCallback that take
        // arguments.
        if (arg != null && callbackType != null) {
            // The caller's Callback must be the last argument. It is taken off the list before the
            // call is sent, and receives the result decoded to the @HasCallback type.
            Callback target = (Callback) arg.remove(arg.size()-1);
            cb = (Callback<String>) s -> {
                target.accept(JsonUtils.fromJson(s, callbackType));
            };
        }
        nativeInvoke.nativeInvoke(
                new InvokeIntent().setMethod(methodName)
                        .setArgs(arg)
                        .setCallback(cb));
        return null;
    }

    public static <T> T newProxyInstance(INativeInvoke nativeInvoke, Class<T> iface) {
        Object o = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new JsInvokeProxy(nativeInvoke));
        return iface.cast(o);
    }

    private static String getMethodName(Method method) {
        return method.isAnnotationPresent(JsMethodName.class) ? method.getAnnotation(JsMethodName.class).value() : method.getName();
    }

    private static Class<?> getCallbackResultType(Method method) {
        return method.isAnnotationPresent(HasCallback.class) ? method.getAnnotation(HasCallback.class).value() : null;
    }

}
