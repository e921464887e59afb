// Stand-in for the Facebook SDK's ShareDialog (packed short name a_2, modes d). The share screens
// are not rebuilt: showing the dialog starts a share Intent with the link and hashtag for a
// result, to the Facebook app in NATIVE mode; the result comes back through the callback manager
// (RESULT_OK success with extra "postId", extra "error" an error, else cancel).
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.i;
import com.facebook.j;
import com.facebook.l;
import com.facebook.share.b.f;
import com.facebook.share.b_2;

public final class a_2 {
    public static final int REQUEST_CODE = 0xface + 2;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void a(i callbackManager, j<b_2.a_2> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.a(new b_2.a_2(data == null ? null : data.getStringExtra("postId")));
            } else if (data != null && data.hasExtra("error")) {
                callback.a(new l(data.getStringExtra("error")));
            } else {
                callback.a();
            }
        });
    }

    public int a() {
        return REQUEST_CODE;
    }

    /**
     * Link content can always be shared, through the web dialog at least.
     */
    public static boolean a(Class<? extends f> contentType) {
        return true;
    }

    public boolean a(f content, d mode) {
        if (mode != d.NATIVE) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void b(f content, d mode) {
        show(content, mode == d.NATIVE ? FACEBOOK_PACKAGE : null);
    }

    public void a(f content) {
        show(content, null);
    }

    private void show(f content, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, content.contentUrl + " " + content.shareHashtag.hashtag);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public enum d {
        AUTOMATIC, NATIVE, WEB, FEED
    }
}
