/*
 * Starts the app as the system would under Robolectric and checks what the launch leaves behind.
 * The first test finds the launcher activity from the package manager's launch intent, so it
 * follows the manifest rather than a named class, and expects AppCfg's static context and
 * AppActivity's static instance and splash view to be set. The second test starts two activities
 * and counts AppLifeCycle log lines to check that the app reports the background only once its
 * last activity stops.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher from the manifest, as the system opens it. The README's start command
 * runs this class and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherWithTheSplashShown() throws Exception {
        AppCfg app = (AppCfg) RuntimeEnvironment.getApplication();
        assertSame(app.getApplicationContext(), AppCfg.getAppContext());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate and resume and makes the activity visible, which
        // is what lets the splash view report isShown.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertSame(activity, AppActivity.getAppActivity());
        assertTrue(AppActivity.sSplashBgImageView.isShown());
        // logs() reads the bridge's tag without idling the main looper, unlike
        // EngineLog.evaluated, so scripts still waiting in the queue are not printed.
        System.out.println("activity: " + activity.getClass().getName()
                + "\nsplash view: " + AppActivity.sSplashBgImageView.getClass().getSimpleName()
                + " shown=" + AppActivity.sSplashBgImageView.isShown()
                + " " + AppActivity.sSplashBgImageView.getWidth() + "x" + AppActivity.sSplashBgImageView.getHeight()
                + "\nevaluated by the engine: " + EngineLog.logs(Cocos2dxJavascriptJavaBridge.TAG));
    }

    @Test
    public void lifeCycleFollowsForegroundBackgroundAndCurrentActivity() {
        AppCfg app = (AppCfg) RuntimeEnvironment.getApplication();
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(1, countLogs("App enter foreground"));
        assertSame(first.get(), app.lifeCycle.getCurrentActivity());

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        // The first activity stops while the second is still started, so no background entry may
        // be logged yet.
        first.pause().stop();
        assertSame(second.get(), app.lifeCycle.getCurrentActivity());
        assertEquals(0, countLogs("App enter background"));

        second.pause().stop();
        assertEquals(1, countLogs("App enter background"));
    }

    /**
     * Counts only messages under the AppLifeCycle tag that equal msg exactly.
     */
    private static long countLogs(String msg) {
        return EngineLog.logs("AppLifeCycle").stream().filter(msg::equals).count();
    }
}
