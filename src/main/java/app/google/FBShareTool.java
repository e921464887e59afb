/*
 * Shares a link with a hashtag through the Facebook SDK and passes the outcome to one registered
 * listener. A process-wide instance owns a single CallbackManager. shareUrl registers the private
 * shareCallback on it for a new ShareDialog and records that dialog's request code, so the
 * activity-result handler can route the matching result back into the manager. The manager then
 * calls shareCallback, which logs the outcome and forwards cancel, error or success to whatever
 * ShareResultCallback is set at that moment. When no dialog can be shown, the content is posted
 * directly through ShareApi, but only for a logged-in profile that holds the publish permission.
 */
package app.google;

import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.cocos2dx.javascript.AppActivity;

public class FBShareTool
{
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static FBShareTool instance;

    private CallbackManager callbackManager;

    private FBShareTool.ShareResultCallback shareResultCallback;

    /**
     * Stays -1 until the first shareUrl call, then holds the request code of the most recent
     * dialog; onActivityResult compares incoming codes against it to pick out Facebook results.
     */
    public int shareRequestCode = -1;

    public static FBShareTool getInstance()
    {
        if (instance == null)
        {
            instance = new FBShareTool();
        }
        return instance;
    }

    /**
     * Creates the manager once and reuses it, so the dialog's callback registration and the later
     * onActivityResult forwarding go through the same object.
     */
    public CallbackManager getCallbackManager()
    {
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Normalizes the hashtag first: a null or blank value becomes the default tag, and a missing
     * leading '#' is added, so "drums" becomes "#drums".
     */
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
        ShareDialog shareDialog = new ShareDialog(AppActivity.getAppActivity());
        shareDialog.registerCallback(getCallbackManager(), shareCallback);
        // Stored before the dialog is shown so that a result arriving through onActivityResult can
        // be matched to this dialog.
        shareRequestCode = shareDialog.getRequestCode();

        // The static check asks whether link content can be shown in any dialog mode; the instance
        // check below asks about native mode specifically.
        Boolean canShowNative = ShareDialog.canShow(ShareLinkContent.class);
        Profile profile = Profile.getCurrentProfile();

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(linkUrl)).
                setShareHashtag(new ShareHashtag.Builder().setHashtag(tags).build()).
                    build();
        // Native app mode is used when it can display this content; otherwise the dialog picks its
        // automatic mode.
        if (canShowNative) {
            if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
                shareDialog.show(content, ShareDialog.Mode.NATIVE);
            } else {
                shareDialog.show(content);
            }
        } else {
            // Fallback with no dialog: it is tried only when a profile exists and the token grants
            // publish_actions, and otherwise nothing happens and no callback fires.
            if (profile != null && hasPublishPermission()) {
                ShareApi.share(content, shareCallback);
            }
        }
    }

    /**
     * Bridges SDK results to the private handlers; the same object is registered on every dialog
     * and passed to ShareApi.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>()
    {
        @Override
        public void onCancel()
        {
            onShareCancel();
        }

        @Override
        public void onError(FacebookException error)
        {
            onShareError(error);
        }

        @Override
        public void onSuccess(Sharer.Result result)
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

    private void onShareError(FacebookException error)
    {
        // Only the exception's string form reaches the listener.
        Log.d("FBShareTool", String.format("Error: %s", error.toString()));
        if (shareResultCallback != null)
        {
            shareResultCallback.onError(error.toString());
        }
    }

    private void onShareSuccess(Sharer.Result result)
    {
        Log.d("FBShareTool", "Success!");
        if (shareResultCallback != null)
        {
            shareResultCallback.onSuccess();
        }
    }

    /**
     * Receives the final share outcome; only one implementation is held at a time.
     */
    public interface ShareResultCallback
    {
        public void onCancel();

        public void onError(String msg);

        public void onSuccess();
    }

    /**
     * Replaces any earlier listener; whichever listener is set when the result arrives is the one
     * notified.
     */
    public void setShareResultCallback(FBShareTool.ShareResultCallback shareResultCallback)
    {
        this.shareResultCallback = shareResultCallback;
    }


    /**
     * True only when the current access token is active and lists publish_actions among its
     * granted permissions.
     */
    private boolean hasPublishPermission() {
        return AccessToken.isCurrentAccessTokenActive() && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }
}
