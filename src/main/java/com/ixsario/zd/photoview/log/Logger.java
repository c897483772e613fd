/*
 * Declares a leveled logging contract with verbose, debug, info, warn and error calls. Each level
 * takes a tag and a message, optionally with a throwable, and returns an int.
 */
package com.ixsario.zd.photoview.log;

public interface Logger {
    int v(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int i(String tag, String msg, Throwable throwable);

    int i(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int e(String tag, String msg);
}
