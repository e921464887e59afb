// Stand-in for Sentry's Android init (served only as an AAR): hands on to the JVM client
// io.sentry.Sentry from Maven Central.
package io.sentry.android.core;

import android.content.Context;

import io.sentry.Sentry;
import io.sentry.SentryOptions;

public final class SentryAndroid {
    public static void init(Context context, Sentry.OptionsConfiguration<SentryOptions> configuration) {
        Sentry.init(configuration);
    }
}
