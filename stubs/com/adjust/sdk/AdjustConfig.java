// Stand-in for Adjust's configuration.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;

    /**
     * Ignores the context, which real Adjust keeps.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
