// Stand-in for the host's logger, over java.util.logging; info goes at FINE, out of the console.
package oracle.dbtools.util;

import java.util.logging.Level;

public class Logger {
    private static void log(Class<?> cls, Level level, String message, Throwable t) {
        java.util.logging.Logger.getLogger(cls.getName()).log(level, message, t);
    }

    public static void info(Class<?> cls, String message) {
        log(cls, Level.FINE, message, null);
    }

    public static void warn(Class<?> cls, String message) {
        log(cls, Level.WARNING, message, null);
    }

    public static void warn(Class<?> cls, Throwable t) {
        log(cls, Level.WARNING, t.getMessage(), t);
    }

    public static void severe(Class<?> cls, String message) {
        log(cls, Level.SEVERE, message, null);
    }
}
