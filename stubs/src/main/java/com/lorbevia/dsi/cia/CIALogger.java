package com.lorbevia.dsi.cia;

/**
 * Stand-in for the platform's logger: every message goes to standard error.
 */
public class CIALogger {
    private final String name;

    private CIALogger(String name) {
        this.name = name;
    }

    public static CIALogger getLogger(Class<?> owner) {
        return new CIALogger(owner.getSimpleName());
    }

    public void debug(String message) {
        log("DEBUG", message, null);
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void error(String message) {
        log("ERROR", message, null);
    }

    public void error(String message, Throwable cause) {
        log("ERROR", message, cause);
    }

    private void log(String level, String message, Throwable cause) {
        System.err.println(level + " [" + name + "] " + message);
        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
