package com.raltarel.civetphone.util.download;

public class DownloadUtils {
}
