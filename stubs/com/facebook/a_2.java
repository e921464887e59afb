// Stand-in for the Facebook SDK's AccessToken (packed short name a_2): Facebook login is not
// rebuilt, so there is no current token.
package com.facebook;

import java.util.Set;

public final class a_2 {
    private final Set<String> permissions;

    private a_2(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static boolean o() {
        return false;
    }

    public static a_2 n() {
        return null;
    }

    public Set<String> b() {
        return permissions;
    }
}
