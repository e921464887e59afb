// Stand-in for the Cocos2d-x engine's activity: a plain Activity; the engine and its GL view are not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
