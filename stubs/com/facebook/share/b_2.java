// Stand-in for the Facebook SDK's Sharer (packed short name b_2) and its Result (a_2).
package com.facebook.share;

public interface b_2 {
    final class a_2 {
        public final String postId;

        public a_2(String postId) {
            this.postId = postId;
        }
    }
}
