// Stand-in for the Facebook SDK's ShareApi (packed short name a_2): sharing through the Graph API
// is not rebuilt, so it always reports an error.
package com.facebook.share;

import com.facebook.j;
import com.facebook.l;
import com.facebook.share.b.f;

public final class a_2 {
    public static void a(f content, j<b_2.a_2> callback) {
        callback.a(new l("sharing through the Graph API is not available"));
    }
}
