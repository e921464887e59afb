// Stand-in for the Facebook SDK's FacebookCallback (packed short name j): a() cancel, a(l) error,
// a(result) success.
package com.facebook;

public interface j<RESULT> {
    void a();

    void a(l error);

    void a(RESULT result);
}
