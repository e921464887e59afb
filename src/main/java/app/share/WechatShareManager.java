/*
 * Shares web pages to WeChat through one lazily created IWXAPI, which is built and registered with
 * the app id from resources, on the context AppCfg provides. shareWebPage wraps the url, title and
 * description in a webpage message. If the image path decodes, it adds a 150×150 JPEG thumbnail at
 * quality 85. It then sends the request to the chosen scene and returns whether the SDK accepted
 * it.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.soltevo.instadrum.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.javascript.AppCfg;

/**
 * 微信分享
 */
public class WechatShareManager {
    private static final String TAG = "WechatShareManager";
    private static final int THUMB_SIZE = 150;
    private static WechatShareManager instance;
    private final IWXAPI api;

    private WechatShareManager(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * Synchronized so that concurrent first calls build and register only one API. It relies on
     * AppCfg's context already being set.
     */
    public static synchronized WechatShareManager getInstance() {
        if (instance == null) {
            instance = new WechatShareManager(AppCfg.getAppContext());
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * 分享网页，图片作为缩略图
     */
    public boolean shareWebPage(Context context, String url, String title, String description, String imagePath, WXTARGETTYPE target) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // A null path, or a file that does not decode as a bitmap, sends the message without
        // thumbData.
        Bitmap image = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (image != null) {
            ByteArrayOutputStream thumb = new ByteArrayOutputStream();
            // The image is scaled to a square whatever its aspect ratio, so non-square images are
            // stretched.
            Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, thumb);
            message.thumbData = thumb.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction tag differ from the one before.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any other value, null included, sends to a chat session.
        req.scene = target == WXTARGETTYPE.WX_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.d(TAG, "shareWebPage sent: " + sent);
        return sent;
    }
}
