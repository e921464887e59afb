// Stand-in for the Facebook SDK's ShareHashtag (packed short name e, builder a_2).
package com.facebook.share.b;

public final class e {
    public final String hashtag;

    private e(String hashtag) {
        this.hashtag = hashtag;
    }

    public static final class a_2 {
        private String hashtag;

        public a_2 a(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public e b() {
            return new e(hashtag);
        }
    }
}
