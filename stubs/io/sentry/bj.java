// Stand-in for the packed short name of Sentry's static API: hands on to io.sentry.Sentry from
// Maven Central.
package io.sentry;

import io.sentry.protocol.SentryId;

public final class bj {
    public static SentryId a(Throwable throwable) {
        return Sentry.captureException(throwable);
    }

    public static SentryId a(String message, SentryLevel level) {
        return Sentry.captureMessage(message, level);
    }
}
