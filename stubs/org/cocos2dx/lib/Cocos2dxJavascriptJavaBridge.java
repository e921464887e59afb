// Stand-in for the Cocos2d-x script bridge: the script engine is not rebuilt, so each script that
// native code asks it to evaluate is logged under TAG, where runs and tests read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
