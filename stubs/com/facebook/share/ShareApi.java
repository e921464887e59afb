// Stand-in for the Facebook SDK's ShareApi: sharing through the Graph API is not rebuilt, so it
// always reports an error.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onError(new FacebookException("sharing through the Graph API is not available"));
    }
}
