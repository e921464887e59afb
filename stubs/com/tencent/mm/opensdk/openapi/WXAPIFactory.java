// Stand-in for the WeChat open SDK (not served as a jar): the API says whether WeChat's package is
// installed and hands a request to WeChat's app with an Intent; without WeChat it refuses.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    /**
     * checkSignature is ignored here; the real SDK then checks WeChat's signing certificate.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            // No argument check here; the real SDK rejects a request whose checkArgs fails.
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_ENTRY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("appId", appId)
                    .putExtra("transaction", req.transaction)
                    .putExtra("scene", req.scene)
                    .putExtra("title", req.message.title)
                    .putExtra("description", req.message.description)
                    .putExtra("webpageUrl", req.message.mediaObject.webpageUrl)
                    .putExtra("thumbData", req.message.thumbData);
            context.startActivity(intent);
            return true;
        }
    }
}
