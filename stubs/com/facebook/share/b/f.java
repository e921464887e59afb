// Stand-in for the Facebook SDK's ShareLinkContent (packed short name f, builder a_2).
package com.facebook.share.b;

import android.net.Uri;

public final class f {
    public final Uri contentUrl;
    public final e shareHashtag;

    private f(Uri contentUrl, e shareHashtag) {
        this.contentUrl = contentUrl;
        this.shareHashtag = shareHashtag;
    }

    public static final class a_2 {
        private Uri contentUrl;
        private e shareHashtag;

        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public a_2 a(e shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public f h() {
            return new f(contentUrl, shareHashtag);
        }
    }
}
