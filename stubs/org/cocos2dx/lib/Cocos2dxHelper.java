// Stand-in for the Cocos2d-x engine's helper: the main thread's looper stands in for the engine's GL thread.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    /**
     * The listener the engine reports script exceptions to.
     */
    public static CocosExceptionLisener cocosExceptionLisener;

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setCocosExceptionLisener(CocosExceptionLisener listener) {
        cocosExceptionLisener = listener;
    }
}
