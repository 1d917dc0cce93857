// Stand-in for DBFlow's FlowLog, written from the app's calls: this stand-in does not log.
package com.raizlabs.android.dbflow.config;

public class FlowLog {

    public enum Level {
        V
    }

    public static void setMinimumLoggingLevel(Level level) {
    }
}
