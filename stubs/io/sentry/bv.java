// Stand-in for the packed short name of Sentry's levels: io.sentry.SentryLevel from Maven Central.
package io.sentry;

public final class bv {
    public static final SentryLevel WARNING = SentryLevel.WARNING;
}
