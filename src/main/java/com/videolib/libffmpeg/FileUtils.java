package com.videolib.libffmpeg;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * File name of the binary. The tests link the host's ffmpeg to this path.
     */
    static final String FFMPEG_FILE_NAME = "ffmpeg";

    /**
     * The path of the app's own ffmpeg binary, in its files folder.
     */
    public static String getFFmpeg(Context context) {
        return new File(context.getFilesDir(), FFMPEG_FILE_NAME).getAbsolutePath();
    }
}
