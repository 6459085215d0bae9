/*
 * Prints prefixed debug messages to standard output unless muted. Muted starts false, so logging
 * is on until setMuted(true) is called.
 */
package com.nortevia.allcontactsremover.custom;

public class DebugLog {

    private static boolean muted;
    private static boolean verbose;

    public static void log(String message) {
        if (!muted) {
            System.out.println("Delete All Contacts Debug :  " + message);
        }
    }

    public static void setVerbose(boolean val) {
        verbose = val;
    }

    public static void setMuted(boolean isMuted) {
        muted = isMuted;
    }
}
