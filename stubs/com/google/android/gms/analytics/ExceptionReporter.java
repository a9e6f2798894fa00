// Stand-in for Google Analytics' ExceptionReporter: logs an uncaught exception as a fatal exception
// hit, then passes it on to the handler that was installed before.
package com.google.android.gms.analytics;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler defaultHandler) {
        this.tracker = tracker;
        this.defaultHandler = defaultHandler;
    }

    public ExceptionParser getExceptionParser() { return parser; }

    public void setExceptionParser(ExceptionParser parser) { this.parser = parser; }

    Thread.UncaughtExceptionHandler getDefaultHandler() { return defaultHandler; }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String description = parser != null ? parser.getDescription(thread.getName(), ex) : ex.toString();
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
