package app.google;

import android.net.Uri;
import android.util.Log;

import com.facebook.i;
import com.facebook.j;
import com.facebook.l;
import com.facebook.share.b.e;
import com.facebook.share.b.f;
import com.facebook.share.b_2;
import com.facebook.share.c.a_2;
import com.facebook.z;

import org.cocos2dx.javascript.AppActivity;

public class FBShareTool
{
    private static FBShareTool instance;

    private i callbackManager;

    private FBShareTool.ShareResultCallback shareResultCallback;

    public int shareRequestCode = -1;

    public static FBShareTool getInstance()
    {
        if (instance == null)
        {
            instance = new FBShareTool();
        }
        return instance;
    }

    public i getCallbackManager()
    {
        if (callbackManager == null)
        {
            callbackManager = i.a_2.a();
        }
        return callbackManager;
    }

    public void shareUrl(String linkUrl, String tags) throws Throwable
    {
        if (tags == null || tags.trim().length() == 0)
        {
            tags = "#InstaDrum";
        }
        if (!tags.startsWith("#"))
        {
            tags = "#" + tags;
        }
        a_2 shareDialog = new a_2(AppActivity.getAppActivity());
        shareDialog.a(getCallbackManager(), shareCallback);
        shareRequestCode = shareDialog.a();

        Boolean canShowNative = a_2.a(f.class);
        z profile = z.b();

        f content = new f.a_2().a(Uri.parse(linkUrl)).
                a(new e.a_2().a(tags).b()).
                    h();
        if (canShowNative) {
            if (shareDialog.a(content, a_2.d.NATIVE)) {
                shareDialog.b(content, a_2.d.NATIVE);
            } else {
                shareDialog.a(content);
            }
        } else {
            if (profile != null && hasPublishPermission()) {
                com.facebook.share.a_2.a(content, shareCallback);
            }
        }
    }

    private j<b_2.a_2> shareCallback = new j<b_2.a_2>()
    {
        @Override
        public void a()
        {
            onShareCancel();
        }

        @Override
        public void a(l error)
        {
            onShareError(error);
        }

        @Override
        public void a(b_2.a_2 result)
        {
            onShareSuccess(result);
        }
    };

    private void onShareCancel()
    {
        Log.d("FBShareTool", "Canceled");
        if (shareResultCallback != null)
        {
            shareResultCallback.onCancel();
        }
    }

    private void onShareError(l error)
    {
        Log.d("FBShareTool", String.format("Error: %s", error.toString()));
        if (shareResultCallback != null)
        {
            shareResultCallback.onError(error.toString());
        }
    }

    private void onShareSuccess(b_2.a_2 result)
    {
        Log.d("FBShareTool", "Success!");
        if (shareResultCallback != null)
        {
            shareResultCallback.onSuccess();
        }
    }

    public interface ShareResultCallback
    {
        public void onCancel();

        public void onError(String msg);

        public void onSuccess();
    }

    public void setShareResultCallback(FBShareTool.ShareResultCallback shareResultCallback)
    {
        this.shareResultCallback = shareResultCallback;
    }


    private boolean hasPublishPermission() {
        return com.facebook.a_2.o() && com.facebook.a_2.n().b().contains("publish_actions");
    }
}
