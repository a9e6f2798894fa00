// Stand-in for Google Analytics' ExceptionParser: turns a crash into the text of its exception hit.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
