/*
 * Tells whether a Process has already exited, and stops one when it is not null.
 */
package com.misalio.musicbeatvideomaker.LoadFFMPEG.libabc;

/**
 * Helpers for the ffmpeg process.
 */
public class KwikDech_Util {

    public static boolean isProcessCompleted(Process process) {
        try {
            // exitValue throws IllegalThreadStateException while the process still runs, so
            // reaching the return means it has exited; nothing here waits.
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
