/*
 * Shortens the crash reports sent by the analytics library. installHandler swaps CrashFormatter
 * into the default uncaught-exception handler, but only when that handler is the library's
 * ExceptionReporter. CrashFormatter prefixes the thread name to a compact trace built by
 * formatThrowable.
 */
package unnamed;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;

public class CrashReporter
{
    public static void installHandler()
    {
        Thread.UncaughtExceptionHandler handlerObj = Thread.getDefaultUncaughtExceptionHandler();
        // Only replaces the formatter of an existing ExceptionReporter; otherwise does nothing.
        if(!(handlerObj instanceof ExceptionReporter)) return;
        ExceptionReporter handler = (ExceptionReporter)handlerObj;
        ExceptionParser formatter = handler.getExceptionParser();
        // The type check keeps repeated calls from replacing a formatter already installed.
        if(!(formatter instanceof CrashFormatter))
            // add a custom text formatter of crash logs
            handler.setExceptionParser(new CrashFormatter());
    }

    public static class CrashFormatter
        implements ExceptionParser
    {
        @Override
        public String getDescription(String thread, Throwable ex)
        {
            return "@" + thread + " >> " +
                   formatThrowable(ex);
        }
    }

    /**
     * Keeps at most eight frames of the exception and eight of its direct cause, each trimmed of
     * its source location, and appends "..." where frames were dropped; causes deeper than one
     * level are not listed.
     */
    private static String formatThrowable(Throwable ex)
    {
        StringBuilder sb = new StringBuilder(ex.toString());
        final int minLines = 8;
        int lin = 0;
        for(StackTraceElement e : ex.getStackTrace())
        {
            if(lin >= minLines) break;
            sb.append("\nat ").append(trimStackFrame(e.toString()));
            ++lin;
        }
        if(lin < ex.getStackTrace().length)
            sb.append("...");
        Throwable cause = ex.getCause();
        if(cause != null)
        {
            sb.append("\nCause: ").append(cause.toString()).append(": ").append(cause.getMessage());
            lin = 0;
            for(StackTraceElement e : cause.getStackTrace())
            {
                if(lin >= minLines) break;
                sb.append("\nat ").append(trimStackFrame(e.toString()));
                ++lin;
            }
            if(lin < cause.getStackTrace().length)
                sb.append("...");
        }
        return sb.toString();
    }

    private static String trimStackFrame(String s)
    {
        // Cuts from the last '(' on, so "a.B.run(B.java:12)" becomes "a.B.run".
        return s.substring(0, s.lastIndexOf('('));
    }
}
