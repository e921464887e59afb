// Stand-in for the Facebook SDK's ShareHashtag and its Builder.
package com.facebook.share.model;

/**
 * The builder passes on its hashtag unchanged, even null.
 */
public final class ShareHashtag {
    public final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static final class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
