/*
 * Derives app-wide state from activity lifecycle callbacks, keeping a map from each live activity
 * to whether it is started, plus the activity last created or started. Four events become app
 * hooks, which only log or do nothing: the first tracked creation (created), the first start while
 * not running (foreground), a stop that leaves no activity started (background), and removal of
 * the last activity (terminated).
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class ApplicationLifeCycle  implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppLifeCycle" ;
    private Activity currentActivity = null;


    private Context context;
    // 当前屏幕显示的 Activity
    public Activity getCurrentActivity() { return currentActivity; }


    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }



    /**
     * Set by the first start and reset only in onActivityStopped, so foreground is reported once
     * per change from background to foreground.
     */
    boolean running = false;
    // value: whether the activity is currently started
    private HashMap<Activity, Boolean> activities = new HashMap<Activity, Boolean>();


    public ApplicationLifeCycle(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "create");
        activities.put(activity, false);
        this.currentActivity = activity;
        // A size of 1 right after the put means no other activity is tracked, e.g. at first launch
        // or for a new activity after all earlier ones were destroyed.
        if (activities.size() == 1) {
            onAppCreated();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroy");
        // Cleared only when it is the destroyed activity; after a stop it still points at the
        // stopped one.
        if (activity == currentActivity) currentActivity = null;
        activities.remove(activity);
        if (activities.isEmpty()) {
            onAppTerminated();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "start");
        activities.put(activity, true);
        this.currentActivity = activity;
        if (!running) {
            running = true;
            onAppEnterForeground();
        }
    }


    /**
     * 没有任何已启动的 Activity 时，应用进入后台
     */
    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "stop");
        activities.put(activity, false);
        boolean ret = true;
        // Background needs every value to be false: with A started and B just stopped, A's true
        // keeps running set.
        for (boolean started: activities.values()) {
            if (started) {
                ret = false;
                break;
            }
        }
        if (ret) {
            running = false;
            onAppEnterBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resume");
    }



    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "pause");
    }


    /**
     * Clears the map and calls the terminated hook directly, without changing running.
     */
    public void onTerminate() {
        Log.d(TAG, "terminate");
        this.activities.clear();
        onAppTerminated();
    }

    private void onAppCreated() {
        Log.d(TAG, "App created");
    }

    private void onAppEnterBackground() {
        Log.d(TAG, "App enter background");
    }

    private void onAppEnterForeground() {
        Log.d(TAG, "App enter foreground");
    }

    private void onAppTerminated() {
    }
}
