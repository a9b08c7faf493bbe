package com.liulishuo.okdownload.core.file;

/**
 * The file strategy the app installs into OkDownload; it keeps the library's default handling.
 */
public class CustomProcessFileStrategy extends ProcessFileStrategy {
}
