/*
 * Forwards web-page share requests from the game layer to WechatShareManager and reports whether
 * the WeChat app is installed.
 */
package app;

import android.util.Log;

import app.share.WXTARGETTYPE;
import app.share.WechatShareManager;

import org.cocos2dx.javascript.AppActivity;

public class ShareNativeHandler {

    private static final String TAG = ShareNativeHandler.class.getSimpleName();

    /**
     * @param target 0是朋友圈，1是微信
     */
    public static void shareByWechat(String shareUrl, String title, String description, String filePath, int target) {
        Log.d(TAG,"shareByWechat shareUrl :"+shareUrl+" ; filePath :"+filePath);

        // Target 0 shares to the timeline; any other value, not only 1, shares to a chat session.
        WechatShareManager.getInstance().shareWebPage(AppActivity.getAppActivity(),shareUrl,title,description,filePath,target == 0 ? WXTARGETTYPE.WX_TIMELINE : WXTARGETTYPE.WX_SESSION);
    }

    public static boolean isWeChatInstalled(){
        return  WechatShareManager.getInstance().getApi().isWXAppInstalled();
    }
}
