// Stand-in for the Facebook SDK's ShareLinkContent and its Builder.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds only the link and hashtag the builder was given; either is null when unset.
 */
public final class ShareLinkContent {
    public final Uri contentUrl;
    public final ShareHashtag shareHashtag;

    private ShareLinkContent(Uri contentUrl, ShareHashtag shareHashtag) {
        this.contentUrl = contentUrl;
        this.shareHashtag = shareHashtag;
    }

    public static final class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, shareHashtag);
        }
    }
}
