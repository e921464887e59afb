// Stand-in for the Facebook SDK's FacebookException (packed short name l).
package com.facebook;

public class l extends RuntimeException {
    public l(String message) {
        super(message);
    }
}
