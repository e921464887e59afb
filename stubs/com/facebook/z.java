// Stand-in for the Facebook SDK's Profile (packed short name z): Facebook login is not rebuilt, so
// there is no current profile.
package com.facebook;

public final class z {
    public static z b() {
        return null;
    }
}
