// Stand-in for the Facebook SDK's ShareDialog and its modes. The share screens are not rebuilt:
// showing the dialog starts a share Intent with the link and hashtag for a result, to the Facebook
// app in NATIVE mode; the result comes back through the callback manager (RESULT_OK success with
// extra "postId", extra "error" an error, else cancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 2;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            } else if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onCancel();
            }
        });
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Link content can always be shared, through the web dialog at least.
     */
    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public boolean canShow(ShareLinkContent content, Mode mode) {
        if (mode != Mode.NATIVE) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareLinkContent content, Mode mode) {
        startShare(content, mode == Mode.NATIVE ? FACEBOOK_PACKAGE : null);
    }

    public void show(ShareLinkContent content) {
        startShare(content, null);
    }

    private void startShare(ShareLinkContent content, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, content.contentUrl + " " + content.shareHashtag.hashtag);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }
}
