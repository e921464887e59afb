/*
 * The Application subclass. onCreate stores the application context behind getAppContext,
 * registers the lifecycle callbacks and starts the device-id supplier. getAppContext returns null
 * until onCreate has run, and SensorsTrack and WechatShareManager depend on it.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import app.ApplicationLifeCycle;
import app.IdSupplierHelper;

/**
 * The application: keeps the application context for the handlers and follows the activities.
 */
public class AppCfg extends Application {

    private static Context appContext;
    ApplicationLifeCycle lifeCycle;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        lifeCycle = new ApplicationLifeCycle(this);
        registerActivityLifecycleCallbacks(lifeCycle);
        // Started last, once the context and lifecycle callbacks are in place.
        new IdSupplierHelper().idSupplierInit(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        lifeCycle.onTerminate();
    }
}
