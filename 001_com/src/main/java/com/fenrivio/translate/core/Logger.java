/*
 * Sends leveled log messages to android.util.Log through the private LogStub. LogStub holds the
 * minimum level and drops a message when isDebug is false or its level is below that minimum. Each
 * public method fixes a level and uses either TAG or a caller tag. It then takes one of three
 * paths: a plain message, String.format with arguments, or arguments joined into a reusable
 * StringBuilder. The static block sets the threshold to WARN until setLevel changes it.
 */
package com.fenrivio.translate.core;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Debug 日志工具
 */
public final class Logger {
    /** 默认 TAG */
    public static final String  TAG      = "TS/lib";
    /**
     * Master switch read on every call. When it is false nothing prints at any level. It is a
     * plain static field with no synchronization.
     */
    public static       boolean isDebug  = true;
    private static      String NODE_ID   = "UNKNOWN";

    /**
     * Aliases for the Android priorities, which rise from VERBOSE (2) to ERROR (6). LogStub
     * compares them as numbers, so a larger value is more severe.
     */
    private static final int VERBOSE = Log.VERBOSE;
    private static final int DEBUG   = Log.DEBUG;
    private static final int INFO    = Log.INFO;
    private static final int WARN    = Log.WARN;
    private static final int ERROR   = Log.ERROR;

    static {
        // Writing LogStub.LEVEL first initialises LogStub, which sets DEBUG, and this call then
        // overwrites it. So the starting threshold is WARN, and d() and i() print nothing until
        // setLevel lowers it.
        setLevel(Log.WARN);
    }

    private Logger() {}

    /**
     * A null or empty id is ignored and the previous id is kept.
     */
    public static void setNodeId(String nodeId) {
        if (!TextUtils.isEmpty(nodeId)) {
            NODE_ID = nodeId;
        }
    }

    /**
     * Any int is accepted, because the annotation exists only in source. For example,
     * setLevel(Log.INFO) lets i(), w() and e() through but still drops v() and d().
     */
    public static void setLevel(@LogLevel int level) {
        LogStub.LEVEL = level;
    }

    public static void v(String msg) {
        LogStub.println(VERBOSE, msg);
    }

    /**
     * Formatting happens only after the level checks pass, so filtered calls never format. An
     * empty format prints nothing. A format that does not match args makes String.format throw.
     */
    public static void vF(@NonNull String format, Object... args) {
        LogStub.printF(VERBOSE, format, args);
    }

    /**
     * Joins args with no separator into r after clearing it, so whatever the caller's builder held
     * is lost. A null r gets a fresh builder. Unlike the String forms, an empty result still
     * reaches Log.println.
     */
    public static void v(@Nullable StringBuilder r, Object... args) {
        LogStub.println(VERBOSE, r, args);
    }

    public static void d(String msg) {
        LogStub.println(DEBUG, msg);
    }

    public static void dF(String format, Object... args) {
        LogStub.printF(DEBUG, format, args);
    }

    public static void d(StringBuilder r, Object... args) {
        LogStub.println(DEBUG, r, args);
    }

    public static void i(String msg) {
        LogStub.println(INFO, msg);
    }

    public static void iF(String format, Object... args) {
        LogStub.printF(INFO, format, args);
    }

    public static void i(StringBuilder r, Object... args) {
        LogStub.println(INFO, r, args);
    }

    public static void w(String msg) {
        LogStub.println(WARN, msg);
    }

    public static void wF(String format, Object... args) {
        LogStub.printF(WARN, format, args);
    }

    public static void w(StringBuilder r, Object... args) {
        LogStub.println(WARN, r, args);
    }

    public static void e(String msg) {
        LogStub.println(ERROR, msg);
    }

    public static void eF(String format, Object... args) {
        LogStub.printF(ERROR, format, args);
    }

    public static void e(StringBuilder r, Object... args) {
        LogStub.println(ERROR, r, args);
    }

    /**
     * These overloads take a caller tag in place of TAG and otherwise follow the same three paths.
     */
    public static void v(String tag, String msg) {
        LogStub.println(VERBOSE, tag, msg);
    }

    public static void v(String tag, StringBuilder r, Object... args) {
        LogStub.println(VERBOSE, tag, r, args);
    }

    public static void vF(String tag, String format, Object... args) {
        LogStub.printF(VERBOSE, tag, format, args);
    }

    public static void d(String tag, String msg) {
        LogStub.println(DEBUG, tag, msg);
    }

    public static void d(String tag, StringBuilder r, Object... args) {
        LogStub.println(DEBUG, tag, r, args);
    }

    public static void dF(String tag, String format, Object... args) {
        LogStub.printF(DEBUG, tag, format, args);
    }

    /**
     * The stack trace is rendered and appended before the level check runs, so this cost is paid
     * even when the message is dropped.
     */
    public static void d(String tag, String msg, Throwable tr) {
        LogStub.println(DEBUG, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        LogStub.println(INFO, tag, msg);
    }

    public static void i(String tag, StringBuilder r, Object... args) {
        LogStub.println(INFO, tag, r, args);
    }

    public static void iF(String tag, String format, Object... args) {
        LogStub.printF(INFO, tag, format, args);
    }

    public static void w(String tag, String msg) {
        LogStub.println(WARN, tag, msg);
    }

    public static void w(String tag, StringBuilder r, Object... args) {
        LogStub.println(WARN, tag, r, args);
    }

    public static void w(String tag, String msg, Throwable tr) {
        LogStub.println(WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void wF(String tag, String format, Object... args) {
        LogStub.printF(WARN, tag, format, args);
    }

    public static void e(String tag, String msg) {
        LogStub.println(ERROR, tag, msg);
    }

    public static void e(String tag, StringBuilder r, Object... args) {
        LogStub.println(ERROR, tag, r, args);
    }

    public static void eF(String tag, String format, Object... args) {
        LogStub.printF(ERROR, tag, format, args);
    }

    public static void e(String msg, Throwable tr) {
        LogStub.println(ERROR, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogStub.println(ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /**
     * Every public Logger call ends in one of these methods, which apply isDebug and LEVEL before
     * printing.
     */
    private static final class LogStub {
        /**
         * Minimum priority that prints. Only setLevel writes it.
         */
        private static int LEVEL = DEBUG;

        private static void printF(int level, String format, Object... args) {
            printF(level, TAG, format, args);
        }

        private static void printF(int level,
                                   @NonNull String tag,
                                   String format,
                                   Object... args) {
            if (Logger.isDebug && level >= LEVEL && !TextUtils.isEmpty(format)) {
                Log.println(level, tag, String.format(format, args));
            }
        }

        private static void println(int level, String msg) {
            println(level, TAG, msg);
        }

        private static void println(int level, @NonNull String tag, String msg) {
            if (Logger.isDebug && level >= LEVEL && !TextUtils.isEmpty(msg)) {
                Log.println(level, tag, msg);
            }
        }

        private static void println(int level, StringBuilder r, Object... args) {
            println(level, TAG, r, args);
        }

        private static void println(int level,
                                    @NonNull String tag,
                                    StringBuilder r,
                                    Object... args) {
            // There is no emptiness check here. The text is built from args only when it will
            // print.
            if (Logger.isDebug && level >= LEVEL) {
                if (null == r) {
                    r = new StringBuilder(16);
                } else {
                    // Clears the caller's builder so its earlier content does not appear in this
                    // message.
                    r.setLength(0);
                }
                // A null element is appended as the text null.
                for (Object a : args) {
                    r.append(a);
                }
                Log.println(level, tag, r.toString());
            }
        }

        private static void println(int level, StringBuffer r, Object... args) {
            println(level, TAG, r, args);
        }

        private static void println(int level,
                             @NonNull String tag,
                             StringBuffer r,
                             Object... args) {
            if (Logger.isDebug && level >= LEVEL) {
                if (null == r) {
                    r = new StringBuffer(16);
                } else {
                    r.setLength(0);
                }
                for (Object a : args) {
                    r.append(a);
                }
                Log.println(level, tag, r.toString());
            }
        }

    }

    /**
     * Marks fields and parameters that hold a Log priority. It enforces no range at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface LogLevel {}
}
