/*
 * Connects the Cocos2d-x JavaScript layer to the native Google sign-in and Facebook share code.
 * Activity results are routed by request code, and share outcomes go back to JavaScript as a
 * script evaluated on the GL thread.
 */
package app.google;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Google渠道桥接
 */

public class GoogleChannelBin
{
    // ===========================================
    // Activity回调
    // ===========================================
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Google login results go to the sign-in handler. A result whose code matches the last
        // share dialog's request code goes to the Facebook callback manager, which then fires the
        // share callbacks. Any other code is ignored.
        if (requestCode == AppActivity.REQUEST_GOOGLE_LOGIN)
        {
            GoogleStoreHandler.googleSignInCallBack(data);
        }
        else if (requestCode == FBShareTool.getInstance().shareRequestCode)
        {
            FBShareTool.getInstance().getCallbackManager().onActivityResult(requestCode,resultCode, data);
        }
    }
    // ============================================
    /**
     * Facebook 分享功能
     */
    public static void shareToFaceBook ( String linkUrl, String tag) throws Throwable {
        FBShareTool.getInstance().shareUrl(linkUrl,tag);
        // Cancel, error and success all send the same script, so JavaScript learns only that the
        // share flow ended, not how it ended.
        FBShareTool.getInstance().setShareResultCallback(new FBShareTool.ShareResultCallback() {
            @Override
            public void onCancel() {
                performJSFunc("nativeReceiverCallback('nativeShareCallback');");
            }

            @Override
            public void onError(String msg) {
                performJSFunc("nativeReceiverCallback('nativeShareCallback');");
            }

            @Override
            public void onSuccess() {
                performJSFunc("nativeReceiverCallback('nativeShareCallback');");
            }
        });
    }

    // ============================================
    /**
     * 调用JS
     */
    public static void performJSFunc(final String code)
    {
        // Script evaluation is queued onto the Cocos2d-x GL thread, where the JavaScript engine
        // runs, instead of running on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(code);
            }
        });
    }
}
