/*
 * The main Cocos activity. It publishes itself in a static field, lays a full-screen splash image
 * over the engine's content, and routes callbacks onward. Activity results go to the Google
 * channel helper. Permission results go to the album handler, or mark a Bluetooth permission
 * failure.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.NativeInfoHandler;
import app.google.GoogleChannelBin;
import app.midi.BLEMidiHandler;

import com.soltevo.instadrum.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher. The handlers read the app activity when their classes load, so it is set before
 * anything else in onCreate.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Request codes shared with the handlers; onRequestPermissionsResult picks the receiver by
     * these values.
     */
    public static final int REQUEST_WRITE_ALBUM = 1001;
    public static final int REQUEST_GOOGLE_LOGIN = 1002;
    public static final int REQUEST_ENABLE_BT = 1003;

    /**
     * Assigned on each onCreate and never cleared here, so it holds the most recently created
     * instance.
     */
    private static AppActivity appActivity;
    /**
     * Static so other code can reach the splash view later; haptic feedback is performed on this
     * view.
     */
    public static ImageView sSplashBgImageView;
    private final GoogleChannelBin googleChannelBin = new GoogleChannelBin();

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appActivity = this;
        super.onCreate(savedInstanceState);
        // 启动图盖在内容之上
        sSplashBgImageView = new ImageView(this);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addContentView(sSplashBgImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Google helper after the base class has handled it, whatever the
        // request code.
        googleChannelBin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry counts, and an empty grant array is treated as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_WRITE_ALBUM) {
            NativeInfoHandler.onAlbumPermissionResult(granted);
        } else if (requestCode == REQUEST_ENABLE_BT && !granted) {
            BLEMidiHandler.bleRequestPermissionFailed = true;
        }
    }
}
