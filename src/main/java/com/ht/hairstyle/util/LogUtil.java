package com.ht.hairstyle.util;

/**
 * Both methods discard their arguments, so calls build their message strings but write nothing
 * anywhere.
 */
public class LogUtil {
    // logging is disabled in this build
    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }
}
