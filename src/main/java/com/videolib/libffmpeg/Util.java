package com.videolib.libffmpeg;

public class Util {

    /**
     * True once the process has exited; a process that was never started counts as completed.
     */
    public static boolean isProcessCompleted(Process process) {
        return process == null || !process.isAlive();
    }

    /**
     * A null process is ignored, so callers need not check whether one was started.
     */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
