package com.raltarel.civetphone.util.file;

import java.io.File;

import app.file.FileUtil;

/** Copies a file (by path or File) to a destination file; true when the copy succeeded. See FileUtil. */
public class FileCopier {

    public static boolean copy(String src, File dst) {
        return FileUtil.copyToFile(src, dst);
    }

    public static boolean copy(File src, File dst) {
        return FileUtil.copyFile(src, dst);
    }
}
